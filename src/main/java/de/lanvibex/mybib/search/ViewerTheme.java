/*
 * Installs the Swing look of the viewer and serves its visual resources. The constructor reads
 * several Settings keys once, registers this object as the JGoodies Plastic theme, installs the
 * Plastic XP look and feel, and sets Swing-wide button and tooltip defaults. Afterwards the
 * viewer's UI code calls the ThemeResources methods to get icons, colours, custom UI delegates, a
 * logo panel and up to three optional provider links. Colours come from a public static palette at
 * the end of the class, and several entries are aliases of others. The logo panel and the provider
 * links are built lazily on first request and cached in instance fields.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

import javax.swing.BorderFactory;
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
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.Settings;

/**
 * Extends the JGoodies LightGray Plastic theme, so Plastic's colour lookups for menus and black go
 * through the overrides below. It also implements ThemeResources for the viewer's own widgets.
 * Constructing an instance changes global Swing state: each new instance reinstalls the look and
 * feel and resets the tooltip timing set by an earlier one.
 */
public class ViewerTheme extends LightGray implements ThemeResources {

	/** Local Logger */
	private final static Log LOG = LogFactory.getLog(ViewerTheme.class);

	// provider logo
	ImageIcon logoIcon = new ImageIcon(Viewer.class.getResource("mybib-el-logo-300x80.png"));

	// app icon
	ImageIcon appIcon = new ImageIcon(Viewer.class.getResource("mybib-el-icon.png"));

	// the gui panel shown in the viewer
	private JPanel logoPanel = null;

	// enable or disable search integration
	private boolean searchEnabled = false;

	// definition for logo panel
	private Form logoPanelForm = null;

	/**
	 * Standard Constructor
	 */
	public ViewerTheme() {
		// The constructor runs in a fixed order: read settings, hand the theme to Plastic, install
		// the look and feel, then set UIManager and tooltip defaults. Each settings step has its
		// own try, so a bad value is only logged and the default stays in place.
		this.logoPanel = null;

		// This is read once here. Changing the setting later does not change what isSearchEnabled
		// returns for this instance; the default is false when the key is absent.
		searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false);

		try {
			// An optional custom application icon is stored as raw image bytes. When the key is
			// absent, appIcon keeps the image the field initializer loaded from the Viewer class's
			// package.
			byte data[] = Settings.getData("el.viewer.plugin.custom.app.icon", null);
			if (data != null) {
				appIcon = new ImageIcon(data);
			}
		} catch (Exception e) {
			LOG.error("", e);
		}

		try {
			// The logo panel layout is parsed from a string setting. If parsing throws,
			// logoPanelForm stays null, and getPanel later passes that null to LayoutBuilder.
			logoPanelForm = Form.readFromString((String) Settings.get("el.viewer.gui.logopanel.form", null));
		} catch (Exception x) {
			LOG.error("", x);
		}

		// The theme is registered with setPlasticTheme before setLookAndFeel at the end of this
		// block, because Plastic takes its current theme when the look and feel builds its
		// defaults. Registering it afterwards would not affect the installed defaults.
		try {
			// Plastic Look and Feel
			PlasticLookAndFeel.setPlasticTheme(this);
			// The tab style and the contrast, selection and option flags below are static library
			// settings. They apply to every component created after this point, not only to the
			// viewer's.
			PlasticLookAndFeel.setTabStyle("metal"); // Default | Metal
			PlasticLookAndFeel.setHighContrastFocusColorsEnabled(false); // true | false

			// Enable or Disable Text Selection on Keyboard Focus Gain
			PlasticLookAndFeel.setSelectTextOnKeyboardFocusGained(false);

			// Enable Popup Drop Shadows
			Options.setPopupDropShadowEnabled(true);

			// Enhance JGoodies Grey Filter
			Options.setHiResGrayFilterEnabled(true);

			// Enable or Disable Select-on-Focus gain in numeric and date components
			Options.setSelectOnFocusGainEnabled(false);

			// set class loader
			UIManager.put("ClassLoader", Viewer.class.getClassLoader());

			// set look and feel
			PlasticLookAndFeel plaf = new PlasticXPLookAndFeel();
			// The "ClassLoader" entry put just before this makes UIDefaults load UI delegate
			// classes through the class loader of Viewer. Installing the look and feel after that
			// entry lets delegate lookups use it.
			UIManager.setLookAndFeel(plaf);

		} catch (Exception e) {
			// Any failure in this block leaves the previously installed look and feel active. The
			// error is only logged and construction continues.
			LOG.error("", e);
		}

		// These entries and the tooltip delays sit outside the try, so they are applied even when
		// installing the look and feel failed.
		UIManager.put("Button.rollover", Boolean.TRUE);
    UIManager.put("Button.border", null);

    // initialize tooltips with 0.5 sec delay
    ToolTipManager.sharedInstance().setInitialDelay(500);
    // Both values are in milliseconds: a tooltip appears after 500 ms, and it takes another 500 ms
    // to reappear once it has been dismissed.
    ToolTipManager.sharedInstance().setReshowDelay(500);
	}

	/**
	 * Return true if the search button should be enabled.
	 */
	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	/**
	 * Builds the logo panel on first use.
	 */
	@Override
	public JPanel getPanel() {
		// The panel is built on the first call and cached, so later calls return the same
		// instance, and changes callers make to it persist. The 5-pixel empty border on each side
		// and the opaque white background are applied only at creation.
		if (logoPanel == null) {
			logoPanel = LayoutBuilder.buildPanel(logoPanelForm);
			logoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			logoPanel.setBackground(Color.WHITE);
			logoPanel.setOpaque(true);
		}
		return logoPanel;
	}

	@Override
	public BasicComboBoxUI getComboBoxUI() {
		// Returns a new delegate on each call, so every component gets its own instance instead of
		// sharing UI state.
		return new ComboBoxUI();
	}

	@Override
	public BasicScrollBarUI getScrollBarUI() {
		// The scroll bar delegate is handed this theme object, like the button and tabbed pane
		// delegates further down.
		return new ScrollBarUI(this);
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#questionIcon()
	 */
	@Override
	public ImageIcon questionIcon() {
		// Each icon method loads its resource anew on every call and returns a new ImageIcon.
		// Nothing is cached, and a bare file name is resolved relative to this class's package.
		return new ImageIcon(ViewerTheme.class.getResource("icon_question.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#errorIcon()
	 */
	@Override
	public ImageIcon errorIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("icon_error.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#warningIcon()
	 */
	@Override
	public ImageIcon warningIcon() {
		// The leading slash makes the path absolute on the classpath, so this icon comes from the
		// JGoodies Looks icon resources rather than this package.
		return new ImageIcon(ViewerTheme.class
				.getResource("/com/jgoodies/looks/plastic/icons/32x32/dialog-warning.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#informationIcon()
	 */
	@Override
	public ImageIcon informationIcon() {
		return new ImageIcon(ViewerTheme.class
				.getResource("/com/jgoodies/looks/plastic/icons/32x32/dialog-information.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#firstPageIcon()
	 */
	@Override
	public ImageIcon firstPageIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_first.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#previousPageIcon()
	 */
	@Override
	public ImageIcon previousPageIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_back.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#nextPageIcon()
	 */
	@Override
	public ImageIcon nextPageIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_next.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#lastPageIcon()
	 */
	@Override
	public ImageIcon lastPageIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_last.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#arrowIcon()
	 */
	@Override
	public ImageIcon arrowIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_one_page.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#checkIcon()
	 */
	@Override
	public ImageIcon checkIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_two_page.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#rotateLeftIcon()
	 */
	@Override
	public ImageIcon rotateLeftIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_rotate_page_left.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#rotateRightIcon()
	 */
	@Override
	public ImageIcon rotateRightIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_rotate_page_right.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#originalSizeIcon()
	 */
	@Override
	public ImageIcon originalSizeIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_zoom_original.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#fitWidthIcon()
	 */
	@Override
	public ImageIcon fitWidthIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_zoom_page_width.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#fitPageIcon()
	 */
	@Override
	public ImageIcon fitPageIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_zoom_whole_page.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#restoreIcon()
	 */
	@Override
	public ImageIcon restoreIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_resize_to_panel.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#maximizeIcon()
	 */
	@Override
	public ImageIcon maximizeIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_resize_to_window.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#singlePageIcon()
	 */
	@Override
	public ImageIcon singlePageIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_one_page.png"));
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#twoPagesIcon()
	 */
	@Override
	public ImageIcon twoPagesIcon() {
		return new ImageIcon(ViewerTheme.class.getResource("button_two_page.png"));
	}

	/* (non-Javadoc)
	 * Returns a grayed-out copy of the given icon.
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#toImageIcon(javax.swing.Icon)
	 */
	@Override
	public ImageIcon toImageIcon(Icon icon) {
		// GrayFilter with brighten set and 80 percent turns each pixel gray and then lifts it
		// toward white while keeping alpha. For a black pixel, gray 0 becomes 255 - (255 - 0) * 20
		// / 100 = 204, a light gray.
		GrayFilter filter = new GrayFilter(true, 80);
		// The cast requires the argument to be an ImageIcon: any other Icon type throws
		// ClassCastException, and null throws NullPointerException.
		FilteredImageSource source = new FilteredImageSource(((ImageIcon) icon).getImage().getSource(), filter);
		// The Toolkit creates the filtered image lazily from the source. The ImageIcon constructor
		// then waits for it to load, so the returned icon has its final size.
		Image image = Toolkit.getDefaultToolkit().createImage(source);
		return new ImageIcon(image);
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getLogoIcon()
	 */
	@Override
	public ImageIcon getLogoIcon() {
		// Returns the application icon: the one decoded from settings when that succeeded in the
		// constructor, otherwise the bundled default.
		return appIcon;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return "MyBib eL - Viewer";
	}

	public ColorUIResource getMenuItemBackground() {
		return colorMenuItemBackground;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getMenuDisabledForeground()
	 */
	@Override
	public ColorUIResource getMenuDisabledForeground() {
		// A new ColorUIResource is created on every call. The results compare equal but are never
		// the same object, unlike the getters that return static palette fields.
		return new ColorUIResource(Color.WHITE);
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getMenuForeground()
	 */
	@Override
	public ColorUIResource getMenuForeground() {
		// The menu getters read the static palette fields on every call, so reassigning such a
		// field changes what later calls return. Delegates that have already fetched a colour keep
		// their old value.
		return colorMenuForeground;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getMenuBackground()
	 */
	@Override
	public ColorUIResource getMenuBackground() {
		return colorMenuBackground;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#highlightColor()
	 */
	@Override
	public ColorUIResource highlightColor() {
		return new ColorUIResource(Color.WHITE);
	}

	public ColorUIResource getMenuItemSelectedForeground() {
		return colorMenuItemSelectedForeground;
	}

	public ColorUIResource getMenuItemSelectedBackground() {
		return colorMenuItemSelectedBackground;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getMenuSelectedBackground()
	 */
	@Override
	public ColorUIResource getMenuSelectedBackground() {
		return colorMenuSelectedBackground;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getMenuSelectedForeground()
	 */
	@Override
	public ColorUIResource getMenuSelectedForeground() {
		return colorMenuSelectedForeground;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getBlack()
	 */
	@Override
	protected ColorUIResource getBlack() {
		// MetalTheme's base black resolves to colorTextBlack, which is the same object as
		// colorAccent, so any Plastic painting that asks for black gets the teal RGB (0x00, 0x99,
		// 0x7f).
		return colorTextBlack;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#borderColor()
	 */
	@Override
	public ColorUIResource borderColor() {
		// The ThemeResources colour accessors below map onto the static palette. Several return
		// the same object: borderColor, headerColor, linkColor and separatorColor all end at
		// colorLightGray.
		return colorLightGray;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#selectionColor()
	 */
	@Override
	public ColorUIResource selectionColor() {
		return colorAccent;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#baseColor()
	 */
	@Override
	public ColorUIResource baseColor() {
		return colorWhite;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#disabledColor()
	 */
	@Override
	public ColorUIResource disabledColor() {
		// A new object with the same RGB (200, 200, 200) as colorLightGray is returned on each
		// call, not that field itself.
		return new ColorUIResource(200, 200, 200);
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#menuColor()
	 */
	@Override
	public ColorUIResource menuColor() {
		return colorPrimary;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#focusColor()
	 */
	@Override
	public ColorUIResource focusColor() {
		return colorPrimary;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getButtonUI()
	 */
	@Override
	public ButtonUI getButtonUI() {
		// Returns a new button delegate bound to this theme on each call. Toggle buttons get a
		// different delegate class, BorderedButtonUI.
		return new ButtonUI2(this);
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getToggleButtonUI()
	 */
	@Override
	public ButtonUI getToggleButtonUI() {
		return new BorderedButtonUI(this);
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getTabbedPaneUI()
	 */
	@Override
	public TabbedPaneUI getTabbedPaneUI() {
		return new HoverTabbedPaneUI(this);
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#pressedColor()
	 */
	@Override
	public ColorUIResource pressedColor() {
		return colorAccent;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#outlineColor()
	 */
	@Override
	public ColorUIResource outlineColor() {
		return colorSystemLightGray;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#headerColor()
	 */
	@Override
	public ColorUIResource headerColor() {
		return colorTabBorder;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#linkColor()
	 */
	@Override
	public ColorUIResource linkColor() {
		return colorTabShadow;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#accentColor()
	 */
	@Override
	public ColorUIResource accentColor() {
		return colorBackground;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#separatorColor()
	 */
	@Override
	public ColorUIResource separatorColor() {
		return colorInactiveBorder;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#tooltipColor()
	 */
	@Override
	public ColorUIResource tooltipColor() {
		return colorRed;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#textColor()
	 */
	@Override
	public ColorUIResource textColor() {
		return colorFocusRing;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#foregroundColor()
	 */
	@Override
	public ColorUIResource foregroundColor() {
		return colorBlack;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#shadowColor()
	 */
	@Override
	public ColorUIResource shadowColor() {
		return colorTeal;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#hoverColor()
	 */
	@Override
	public ColorUIResource hoverColor() {
		return colorGray100;
	}

	/**
	 * Caches the first provider link. It stays null until logo bytes are found in the settings.
	 */
	private NamedLink providerInfo1 = null;

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getPrimaryLink()
	 */
	@Override
	public NamedLink getPrimaryLink() {
		// The link is built and cached only when logo bytes exist. With no logo the field stays
		// null, so every call reads the settings again and returns null. The name and URL can be
		// null when their keys are absent.
		if (providerInfo1 == null) {
			byte data[] = Settings.getData("el.viewer.plugin.iwc.provider1.logo", null);
			if (data != null) {
				String name = Settings.getString("el.viewer.plugin.iwc.provider1.name", null);
				String url = Settings.getString("el.viewer.plugin.iwc.provider1.url", null);
				ImageIcon icon = new ImageIcon(data);
				providerInfo1 = new NamedLink(name, icon, url);
			}
		}
		return providerInfo1;
	}

	private NamedLink providerInfo2 = null;

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getSecondaryLink()
	 */
	@Override
	public NamedLink getSecondaryLink() {
		// Uses the same lazy scheme as getPrimaryLink, reading the provider2 keys into its own
		// cache field.
		if (providerInfo2 == null) {
			byte data[] = Settings.getData("el.viewer.plugin.iwc.provider2.logo", null);
			if (data != null) {
				String name = Settings.getString("el.viewer.plugin.iwc.provider2.name", null);
				String url = Settings.getString("el.viewer.plugin.iwc.provider2.url", null);
				ImageIcon icon = new ImageIcon(data);
				providerInfo2 = new NamedLink(name, icon, url);
			}
		}
		return providerInfo2;
	}

	private NamedLink providerInfo3 = null;

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#getTertiaryLink()
	 */
	@Override
	public NamedLink getTertiaryLink() {
		if (providerInfo3 == null) {
			byte data[] = Settings.getData("el.viewer.plugin.iwc.provider3.logo", null);
			if (data != null) {
				// Unlike the first two links, a missing name or URL defaults to an empty string
				// here rather than null.
				String name = Settings.getString("el.viewer.plugin.iwc.provider3.name", "");
				String url = Settings.getString("el.viewer.plugin.iwc.provider3.url", "");
				ImageIcon icon = new ImageIcon(data);
				providerInfo3 = new NamedLink(name, icon, url);
			}
		}
		return providerInfo3;
	}
	
	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#gridColor()
	 */
	@Override
	public ColorUIResource gridColor() {
		return colorError;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#panelColor()
	 */
	@Override
	public ColorUIResource panelColor() {
		return colorTealDark;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#scrollColor()
	 */
	@Override
	public ColorUIResource scrollColor() {
		return colorErrorText;
	}
	
	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#titleColor()
	 */
	@Override
	public ColorUIResource titleColor() {
		return colorControl;
	}
	
	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#errorColor()
	 */
	@Override
	public ColorUIResource errorColor() {
		return colorControlShadow;
	}
	
	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.laf.ThemeResources#windowColor()
	 */
	@Override
	public ColorUIResource windowColor() {
		return colorHighlight;
	}

	/**
	 * The palette is public, static and not final, and it is initialized in textual order when the
	 * class loads. Several entries are separate objects with the same teal RGB (0x00, 0x99, 0x7f),
	 * so an identity comparison between them is false even though their colours are equal.
	 */
	public static ColorUIResource colorBlack = new ColorUIResource(0x00, 0x00, 0x00);
	public static ColorUIResource colorTeal = new ColorUIResource(0x00, 0x99, 0x7f);
	public static ColorUIResource colorGray100 = new ColorUIResource(100, 100, 100);

	public static ColorUIResource colorWhite = new ColorUIResource(Color.WHITE);
	public static ColorUIResource colorLightGray = new ColorUIResource(200, 200, 200);
	public static ColorUIResource colorPureBlack = new ColorUIResource(Color.BLACK);
	public static ColorUIResource colorAccent = new ColorUIResource(0x00, 0x99, 0x7f);
	public static ColorUIResource colorPrimary = new ColorUIResource(0x00, 0x99, 0x7f);
	public static ColorUIResource colorSystemLightGray = new ColorUIResource(Color.LIGHT_GRAY);

	public static ColorUIResource colorBackground = new ColorUIResource(231, 233, 236); // hellblau
	/**
	 * These aliases copy the colorLightGray reference at class initialization, so reassigning
	 * colorLightGray later leaves them on the old object. They must stay below it, because Java
	 * rejects reading a static field by simple name before its declaration.
	 */
	public static ColorUIResource colorTabBorder = colorLightGray;
	public static ColorUIResource colorTabShadow = colorLightGray;
	public static ColorUIResource colorInactiveBorder = colorLightGray;

	public static ColorUIResource colorRed = new ColorUIResource(Color.RED);

	/**
	 * The focus ring shares the colorAccent object, which textColor returns.
	 */
	public static ColorUIResource colorFocusRing = colorAccent;

	public static ColorUIResource colorError = new ColorUIResource(204, 47, 68); // Hell-Rot
	/**
	 * Copies the colorError reference at initialization; gridColor and scrollColor therefore
	 * return the same object.
	 */
	public static ColorUIResource colorErrorText = colorError;

	public static ColorUIResource colorTealDark = new ColorUIResource(0x00, 0x84, 0x84); // Ein dunkleres Türkis

	public static ColorUIResource colorControl = new ColorUIResource(230, 233, 236);
	/**
	 * The same object as colorControl, so titleColor and errorColor return one instance.
	 */
	public static ColorUIResource colorControlShadow = colorControl;
	public static ColorUIResource colorHighlight = new ColorUIResource(255, 255, 255); // weiß
	/**
	 * Copies the colorAccent reference, so getBlack, selectionColor and pressedColor return the
	 * same object.
	 */
	public static ColorUIResource colorTextBlack = colorAccent;

	public static ColorUIResource colorMenuForeground = new ColorUIResource(0x00, 0x99, 0x7f);
	public static ColorUIResource colorMenuBackground = new ColorUIResource(60, 60, 60);
	public static ColorUIResource colorMenuSelectedForeground = new ColorUIResource(Color.WHITE);
	public static ColorUIResource colorMenuSelectedBackground = new ColorUIResource(0x00, 0x99, 0x7f);
	public static ColorUIResource colorSeparator = new ColorUIResource(0x00, 0x99, 0x7f);

	public static ColorUIResource colorMenuItemBackground = new ColorUIResource(Color.WHITE);
	public static ColorUIResource colorMenuItemSelectedForeground = new ColorUIResource(Color.WHITE);
	public static ColorUIResource colorMenuItemSelectedBackground = new ColorUIResource(0x00, 0x99, 0x7f);
}
