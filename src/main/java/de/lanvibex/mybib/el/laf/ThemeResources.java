package de.lanvibex.mybib.el.laf;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Supplies the colours, icons and component UIs of the viewer. The default methods return fixed
 * grey or black values, which an implementation may override one by one.
 */
public interface ThemeResources
{
	/**
	 * Holds a name, an icon and a URL. Any of the three can be replaced after construction through
	 * its setter.
	 */
	public class NamedLink
	{
		public NamedLink(String name, ImageIcon icon, String url)
		{
			this.name = name;
			this.icon = icon;
			this.url = url;
		}

		private String name;

		private ImageIcon icon;

		private String url;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public ImageIcon getIcon()
		{
			return icon;
		}

		public void setIcon(ImageIcon icon)
		{
			this.icon = icon;
		}

		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}
	}
	
	public ColorUIResource baseColor();
	public ColorUIResource borderColor();
	public ColorUIResource shadowColor();
	public ColorUIResource selectionColor();
	public ColorUIResource focusColor();
	public ColorUIResource disabledColor();
	public ColorUIResource getMenuBackground();
	public ButtonUI getButtonUI();
	public ButtonUI getToggleButtonUI();
	public TabbedPaneUI getTabbedPaneUI();
	public BasicScrollBarUI getScrollBarUI();
	public BasicComboBoxUI getComboBoxUI();
	
	public ColorUIResource highlightColor(); 
	public ColorUIResource foregroundColor(); 
	public ColorUIResource hoverColor(); 
	public ColorUIResource pressedColor();
	public ColorUIResource outlineColor();
	public ColorUIResource headerColor(); 
	public ColorUIResource linkColor();
	public ColorUIResource accentColor(); 
	public ColorUIResource separatorColor(); 
	public ColorUIResource textColor();
	public ColorUIResource tooltipColor(); 
	public ColorUIResource gridColor(); 
	public ColorUIResource panelColor(); 
	public ColorUIResource scrollColor(); 
	public ColorUIResource titleColor();
	public ColorUIResource errorColor(); 
	public ColorUIResource windowColor();
	public ColorUIResource menuColor();
	
	public ImageIcon questionIcon();
	public ImageIcon errorIcon();
	public ImageIcon informationIcon();
	public ImageIcon warningIcon();
	public ImageIcon firstPageIcon();
	public ImageIcon previousPageIcon();
	public ImageIcon nextPageIcon();
	public ImageIcon lastPageIcon();
	public ImageIcon arrowIcon();
	public ImageIcon checkIcon();
	public ImageIcon rotateLeftIcon();
	public ImageIcon rotateRightIcon();
	public ImageIcon originalSizeIcon();
	public ImageIcon fitWidthIcon();
	public ImageIcon fitPageIcon();
	public ImageIcon restoreIcon();
	public ImageIcon maximizeIcon();
	public ImageIcon singlePageIcon();
	public ImageIcon twoPagesIcon();
	
	/**
	 * Convert the given icon to an image icon.
	 */
	public ImageIcon toImageIcon(Icon icon);
	
	/**
	 * Returns a panel.
	 * 
	 * @return panel
	 */
	public JPanel getPanel();
	
	/**
	 * Branding data: a logo, a display name and three named links.
	 */
	public abstract ImageIcon getLogoIcon();

	public abstract String getDisplayName();

	public abstract NamedLink getPrimaryLink();

	public abstract NamedLink getSecondaryLink();

	public abstract NamedLink getTertiaryLink();

	/** Text colour of a hint shown in an empty input field. */
	public default Color getPlaceholderColor()
	{
		// Grey of RGB 150, lighter than the default input text colour.
		return new Color(150, 150, 150);
	}

	/** Text colour of an input field. */
	public default Color getInputTextColor()
	{
		return Color.BLACK;
	}

	/** Text colour of the dialog buttons. */
	public default Color getButtonForeground()
	{
		// Same RGB 51 grey as getButtonTextColor. The two are separate methods, so overriding one
		// does not change the other.
		return new Color(51, 51, 51);
	}

	/** Text colour of a button. */
	public default Color getButtonTextColor()
	{
		return new Color(51, 51, 51);
	}

	/** Border colour of a button. */
	public default Color getButtonBorderColor()
	{
		return new Color(170, 170, 170);
	}

	/** Colour of a caption in a status bar. */
	public default Color getCaptionColor()
	{
		return new Color(90, 90, 90);
	}

	/** Colour of a value in a status bar. */
	public default Color getValueColor()
	{
		return Color.BLACK;
	}

	/** Colour of a separating line. */
	public default Color getLineColor()
	{
		return new Color(200, 200, 200);
	}

	/** Frame colour of a thumbnail. */
	public default Color getThumbnailStyle()
	{
		// Line, thumbnail frame and default cell frame all default to RGB 200 grey. Each is its
		// own method and has to be overridden on its own.
		return new Color(200, 200, 200);
	}

	/** Default frame colour of a thumbnail cell. */
	public default Color getDefaultColor()
	{
		return new Color(200, 200, 200);
	}

	/** Frame colour of the thumbnail of the current page. */
	public default Color getCurrentPageColor()
	{
		// The only default that is not grey, so the current page's thumbnail stands apart from the
		// grey cell frames.
		return new Color(0, 153, 127);
	}
}
