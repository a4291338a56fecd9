/*
 * A Swing theme for the viewer, built on the JGoodies LightGray Plastic theme and serving colors,
 * icons, UI delegates and branding through ThemeResources. The constructor reads Settings for a
 * search flag, a custom application icon and a logo panel form. It then installs itself as the
 * Plastic theme, switches to the Plastic XP look and feel, and adjusts a few UIManager and tooltip
 * defaults. After that, getters hand out static colors, per-call icons and delegates, and lazily
 * built objects (logo panel, provider links) that are cached in instance fields.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.laf.BorderedButtonUI;
import de.lanvibex.mybib.el.laf.ButtonUI2;
import de.lanvibex.mybib.el.laf.ComboBoxUI;
import de.lanvibex.mybib.el.laf.HoverTabbedPaneUI;
import de.lanvibex.mybib.el.laf.ScrollBarUI;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.Viewer;

/**
 * Passed as the Plastic theme, so the look and feel reads its overridden color methods such as
 * getBlack; ThemeResources callers use the rest.
 */
public class Resources extends LightGray implements ThemeResources {
	
	private static final Log LOG = LogFactory.getLog(Resources.class);
	

	/**
	 * Field initializers run before the constructor body, so appIcon first holds the bundled
	 * image, resolved relative to Viewer's package, and is replaced only when Settings supplies
	 * icon bytes.
	 */
	ImageIcon logoImage = new ImageIcon(Viewer.class.getResource("mybib-el-logo-300x80.png"));
	ImageIcon appIcon = new ImageIcon(Viewer.class.getResource("mybib-el-icon.png"));
	private JPanel logoPanel = null;
	private boolean searchEnabled = false;
	private Form logoPanelForm = null;
	
	/**
	 * Each setup step has its own try block, so a failed icon, form or look-and-feel step is
	 * logged with an empty message and the later steps still run.
	 */
	public Resources() {
		super();
		logoPanel = null;
		// Read once here; a later change to the setting does not reach isSearchEnabled.
		searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false);
		try {
			// A missing key yields null, which keeps the bundled appIcon; bytes that fail to
			// decode leave a broken icon rather than the default.
			byte[] data = Settings.getData("el.viewer.plugin.custom.app.icon", null);
			if(data != null) {
				appIcon = new ImageIcon(data);
			}
		} catch (Exception e) {
			LOG.error("", e);
		}
	    try {
	    	// If reading or parsing throws, logoPanelForm stays null, and getPanel later passes
	    	// that null to LayoutBuilder.
	    	logoPanelForm = Form.readFromString((String)Settings.get("el.viewer.gui.logopanel.form", null));
		} catch (Exception e) {
			LOG.error("", e);
		}
	    try {
	        // Use this theme for the Plastic look and feel
	        PlasticLookAndFeel.setPlasticTheme(this);
	        // These static Plastic settings are applied before setLookAndFeel below, so the new
	        // look and feel is created with them in place.
	        PlasticLookAndFeel.setTabStyle("metal");
	        PlasticLookAndFeel.setHighContrastFocusColorsEnabled(false);
	        PlasticLookAndFeel.setSelectTextOnKeyboardFocusGained(false);
	        
	        Options.setPopupDropShadowEnabled(true);
	        Options.setHiResGrayFilterEnabled(true);
	        Options.setSelectOnFocusGainEnabled(false);

	        // Class loader used by Swing to load the UI delegate classes
	        UIManager.put("ClassLoader", Viewer.class.getClassLoader());

	        // Finally set Plastic XP as the look and feel
	        UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
	    } catch(Exception ex) {
	    	LOG.error("", ex);
	    }

		// Placed outside the try, so these defaults are set even when installing the look and feel
		// failed.
		UIManager.put("Button.rollover", Boolean.TRUE);
		UIManager.put("Button.border", null);
		// Both delays are in milliseconds: a tooltip shows half a second after hovering starts,
		// and again half a second after moving to another component.
		ToolTipManager.sharedInstance().setInitialDelay(500);
		ToolTipManager.sharedInstance().setReshowDelay(500);
	}
	
	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	@Override
	public JPanel getPanel() {
		if(logoPanel == null) {
			logoPanel = LayoutBuilder.buildPanel(logoPanelForm);
			if(!logoPanel.isBackgroundSet()) {
				logoPanel.setBackground(Color.WHITE);
			}
			logoPanel.setOpaque(true);
		}
        return logoPanel;
	}

	@Override
	public BasicComboBoxUI getComboBoxUI() {
		return new ComboBoxUI();
	}
	
	@Override
	public BasicScrollBarUI getScrollBarUI() {
		// The theme is passed in so the delegate can read its colors from these getters.
		return new ScrollBarUI(this);
	}
	
	@Override
	public ImageIcon questionIcon() {
		// Resolved relative to this class's package; a new ImageIcon is built on every call.
		return new ImageIcon(Resources.class.getResource("icon_question.png"));
	}

	@Override
	public ImageIcon errorIcon() {
		return new ImageIcon(Resources.class.getResource("icon_error.png"));
	}

	@Override
	public ImageIcon warningIcon() {
		// A leading-path lookup through the class loader searches from the classpath root, so
		// these two images come from the JGoodies icon set instead of this package.
		return new ImageIcon(Resources.class.getClassLoader().getResource("com/jgoodies/looks/plastic/icons/32x32/dialog-warning.png"));
	}

	@Override
	public ImageIcon informationIcon() {
		return new ImageIcon(Resources.class.getClassLoader().getResource("com/jgoodies/looks/plastic/icons/32x32/dialog-information.png"));
	}


	@Override
	public ImageIcon firstPageIcon() {
		// The four paging icons load from this package, one file per direction.
		return new ImageIcon(Resources.class.getResource("button_first.png"));
	}
	@Override
	public ImageIcon previousPageIcon() {
		return new ImageIcon(Resources.class.getResource("button_back.png"));
	}
	@Override
	public ImageIcon nextPageIcon() {
		return new ImageIcon(Resources.class.getResource("button_next.png"));
	}
	@Override
	public ImageIcon lastPageIcon() {
		return new ImageIcon(Resources.class.getResource("button_last.png"));
	}

	@Override
	public ImageIcon arrowIcon() {
		// Loads the same file as singlePageIcon; checkIcon below likewise shares its file with
		// twoPagesIcon.
		return new ImageIcon(Resources.class.getResource("button_one_page.png"));
	}
	@Override
	public ImageIcon checkIcon() {
		return new ImageIcon(Resources.class.getResource("button_two_page.png"));
	}
	@Override
	public ImageIcon rotateLeftIcon() {
		return new ImageIcon(Resources.class.getResource("button_rotate_page_left.png"));
	}
	@Override
	public ImageIcon rotateRightIcon() {
		return new ImageIcon(Resources.class.getResource("button_rotate_page_right.png"));
	}
	@Override
	public ImageIcon originalSizeIcon() {
		return new ImageIcon(Resources.class.getResource("button_zoom_original.png"));
	}
	@Override
	public ImageIcon fitWidthIcon() {
		return new ImageIcon(Resources.class.getResource("button_zoom_page_width.png"));
	}
	@Override
	public ImageIcon fitPageIcon() {
		return new ImageIcon(Resources.class.getResource("button_zoom_whole_page.png"));
	}
	@Override
	public ImageIcon restoreIcon() {
		return new ImageIcon(Resources.class.getResource("button_resize_to_panel.png"));
	}

	@Override
	public ImageIcon maximizeIcon() {
		return new ImageIcon(Resources.class.getResource("button_resize_to_window.png"));
	}
	@Override
	public ImageIcon singlePageIcon() {
		return new ImageIcon(Resources.class.getResource("button_one_page.png"));
	}
	@Override
	public ImageIcon twoPagesIcon() {
		return new ImageIcon(Resources.class.getResource("button_two_page.png"));
	}

	// Creates a grayed-out copy of the given icon
	@Override
	public ImageIcon toImageIcon(Icon icon) {
		// The cast throws ClassCastException for any Icon that is not an ImageIcon. With brighter
		// set and 80 percent gray, a black pixel becomes 255 - 255*20/100 = 204, a light gray, and
		// transparency is kept.
		GrayFilter filter = new GrayFilter(true, 80);  
		  FilteredImageSource fis = new FilteredImageSource(((ImageIcon)icon).getImage().getSource(), filter);  
		  Image im = Toolkit.getDefaultToolkit().createImage(fis);  
		  return new ImageIcon(im);
	}

	@Override
	public ImageIcon getLogoIcon() {
		// Returns appIcon, the Settings-supplied icon when present, not logoImage.
		return appIcon;
	}

	@Override
	public String getDisplayName() {
		return "MyBib eL - Viewer";
	}
	
	public ColorUIResource getMenuItemBackground() {
		// Color getters return the shared public static instances, so reassigning one of those
		// fields changes what every Resources object returns afterwards.
		return menuItemBackgroundColor;
	}

	@Override
	public ColorUIResource getMenuDisabledForeground() {
		// Builds a new white resource on each call, unlike the getters that return static fields.
		return new ColorUIResource(Color.WHITE);
	}

	@Override
	public ColorUIResource getMenuForeground() {
		return menuForegroundColor;
	}

	@Override
	public ColorUIResource getMenuBackground() {
		return menuBackgroundColor;
	}

	@Override
	public ColorUIResource highlightColor() {
		return new ColorUIResource(Color.WHITE);
	}

	public ColorUIResource getMenuItemSelectedForeground() {
		return menuItemSelectedForegroundColor;
	}

	public ColorUIResource getMenuItemSelectedBackground() {
		return menuItemSelectedBackgroundColor;
	}

	@Override
	public ColorUIResource getMenuSelectedBackground() {
		return menuSelectedBackgroundColor;
	}

	@Override
	public ColorUIResource getMenuSelectedForeground() {
		return menuSelectedForegroundColor;
	}

	@Override
	protected ColorUIResource getBlack() {
		// Overrides the theme's black, so Plastic parts drawn in that color use 140 gray instead.
		return mediumGrayAltColor;
	}
	
	
	@Override
	public ColorUIResource borderColor() {
		return lightGrayColor;
	}
	@Override
	public ColorUIResource selectionColor() {
		return mediumGrayColor;
	}
	@Override
	public ColorUIResource baseColor() {
		return whiteColor;
	}
	@Override
	public ColorUIResource disabledColor() {
		return mediumGrayColor2;
	}
	@Override
	public ColorUIResource menuColor() {
		return mediumGrayColor2;
	}
	@Override
	public ColorUIResource focusColor() {
		return mediumGrayColor2;
	}

	@Override
	public ButtonUI getButtonUI() {
		// Each button gets its own delegate holding this theme for its colors.
		return new ButtonUI2(this);
	}

	@Override
	public ButtonUI getToggleButtonUI() {
		return new BorderedButtonUI(this);
	}

	@Override
	public TabbedPaneUI getTabbedPaneUI() {
		return new HoverTabbedPaneUI(this);
	}
	
	
	@Override
	public ColorUIResource pressedColor() {
		return mediumGrayColor;
	}
	@Override
	public ColorUIResource outlineColor() {
		return lightGrayAwtColor;
	}
	@Override
	public ColorUIResource headerColor() {
		return lightGrayBorderColor;
	}
	@Override
	public ColorUIResource linkColor() {
		return lightGrayFocusColor;
	}
	@Override
	public ColorUIResource accentColor() {
		return paleBlueColor;
	}
	@Override
	public ColorUIResource separatorColor() {
		return lightGraySelectColor;
	}

	@Override
	public ColorUIResource tooltipColor() {
		return redColor;
	}
	@Override
	public ColorUIResource textColor() {
		return mediumGrayDisabledColor;
	}

	@Override
	public ColorUIResource foregroundColor() {
		return darkestColor;
	}
	@Override
	public ColorUIResource shadowColor() {
		return darkColor;
	}
	@Override
	public ColorUIResource hoverColor() {
		return mediumDarkColor;
	}
	
	// Provider links are loaded lazily; null while no logo is configured
	private ThemeResources.NamedLink primaryLink = null;
	@Override
	public ThemeResources.NamedLink getPrimaryLink() {
		// A null result is not cached, so while the logo key is absent, every call reads Settings
		// again and returns null. Name and URL default to null here.
		if(primaryLink == null) {
			byte[] data = Settings.getData("el.viewer.plugin.iwc.provider1.logo", null);
			if(data != null) {
				String name = Settings.getString("el.viewer.plugin.iwc.provider1.name", null);
				String url = Settings.getString("el.viewer.plugin.iwc.provider1.url", null);
				ImageIcon icon = new ImageIcon(data);
				primaryLink = new ThemeResources.NamedLink(name, icon, url);
			}
		}
		return primaryLink;
	}
	private ThemeResources.NamedLink secondaryLink = null;
	@Override
	public ThemeResources.NamedLink getSecondaryLink() {
		if(secondaryLink == null) {
			byte[] data = Settings.getData("el.viewer.plugin.iwc.provider2.logo", null);
			if(data != null) {
				String name = Settings.getString("el.viewer.plugin.iwc.provider2.name", null);
				String url = Settings.getString("el.viewer.plugin.iwc.provider2.url", null);
				ImageIcon icon = new ImageIcon(data);
				secondaryLink = new ThemeResources.NamedLink(name, icon, url);
			}
		}
		return secondaryLink;
	}
	private ThemeResources.NamedLink tertiaryLink = null;
	@Override
	public ThemeResources.NamedLink getTertiaryLink() {
		if(tertiaryLink == null) {
			byte[] data = Settings.getData("el.viewer.plugin.iwc.provider3.logo", null);
			if(data != null) {
				// Unlike the first two providers, a missing name or URL becomes an empty string
				// instead of null.
				String name = Settings.getString("el.viewer.plugin.iwc.provider3.name", "");
				String url = Settings.getString("el.viewer.plugin.iwc.provider3.url", "");
				ImageIcon icon = new ImageIcon(data);
				tertiaryLink = new ThemeResources.NamedLink(name, icon, url);
			}
		}
		return tertiaryLink;
	}
	
	@Override
	public ColorUIResource titleColor() {
		return paleGrayColor;
	}
	@Override
	public ColorUIResource errorColor() {
		return paleGrayBorderColor;
	}
	@Override
	public ColorUIResource windowColor() {
		return pureWhiteColor;
	}
	@Override
	public ColorUIResource scrollColor() {
		return brandRedSelectColor;
	}

	@Override
	public ColorUIResource panelColor() {
		return tealColor;
	}
	@Override
	public ColorUIResource gridColor() {
		return brandRedColor;
	}

	
	/**
	 * Color constants shared by all instances and read directly by the getters above.
	 */
	public static ColorUIResource darkestColor = new ColorUIResource(0,0,0);
	public static ColorUIResource darkColor = new ColorUIResource(60, 60, 60);
	public static ColorUIResource mediumDarkColor = new ColorUIResource(100,100,100);
	public static ColorUIResource whiteColor = new ColorUIResource(Color.WHITE);
	public static ColorUIResource lightGrayColor = new ColorUIResource(200, 200, 200);
	public static ColorUIResource blackColor = new ColorUIResource(Color.BLACK);
	public static ColorUIResource mediumGrayColor = new ColorUIResource(140, 140, 140);
	/**
	 * Equal in value to mediumGrayColor but a separate object, so equals is true while == is
	 * false.
	 */
	public static ColorUIResource mediumGrayColor2 = new ColorUIResource(140, 140, 140);
	public static ColorUIResource lightGrayAwtColor = new ColorUIResource(Color.LIGHT_GRAY);
	public static ColorUIResource paleBlueColor = new ColorUIResource(231, 233, 236);
	/**
	 * Aliases copy the reference at class initialization, so they share one object with
	 * lightGrayColor; reassigning lightGrayColor later does not move them. They must stay below
	 * their source, since Java rejects a forward reference here.
	 */
	public static ColorUIResource lightGrayBorderColor = lightGrayColor;
	public static ColorUIResource lightGrayFocusColor = lightGrayColor;
	public static ColorUIResource lightGraySelectColor = lightGrayColor;
	public static ColorUIResource redColor = new ColorUIResource(Color.RED);
	public static ColorUIResource mediumGrayDisabledColor = mediumGrayColor;

	/**
	 * Brand colors back scrollColor, gridColor and panelColor.
	 */
	public static ColorUIResource brandRedColor = new ColorUIResource(204,47,68);
	public static ColorUIResource brandRedSelectColor = brandRedColor;
	public static ColorUIResource tealColor = new ColorUIResource(0,132,132);

	public static ColorUIResource paleGrayColor = new ColorUIResource(230, 233, 236);
	public static ColorUIResource paleGrayBorderColor = paleGrayColor;
	public static ColorUIResource pureWhiteColor = new ColorUIResource(255,255,255);
	public static ColorUIResource mediumGrayAltColor = mediumGrayColor;

	
	/**
	 * Menu colors: 90 gray text on a 60 gray bar, and selected menus show white on 90 gray.
	 */
	public static ColorUIResource menuForegroundColor = new ColorUIResource(90, 90, 90);
	public static ColorUIResource menuBackgroundColor = new ColorUIResource(60, 60, 60);
	public static ColorUIResource menuSelectedForegroundColor = new ColorUIResource(Color.WHITE);
	public static ColorUIResource menuSelectedBackgroundColor = new ColorUIResource(90, 90, 90);
	public static ColorUIResource dimGrayColor = new ColorUIResource(90, 90, 90);
	public static ColorUIResource menuItemBackgroundColor = new ColorUIResource(Color.WHITE);
	public static ColorUIResource menuItemSelectedForegroundColor = new ColorUIResource(Color.WHITE);
	public static ColorUIResource menuItemSelectedBackgroundColor = new ColorUIResource(90, 90, 90);

}
