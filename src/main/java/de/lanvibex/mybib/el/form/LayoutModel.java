package de.lanvibex.mybib.el.form;

import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.UriHandlerRegistry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>The Class LayoutModel represents the flattened documents model.
 * 
 */
public class LayoutModel {
	
	/** The Constant LOG. */
	private final static Log LOG = LogFactory.getLog(LayoutModel.class);
	
	/** The form elements. */
	private List<BaseElement> elements = new ArrayList<BaseElement>();
	
	/**
	 * Instantiates a new layout model.
	 */
	public LayoutModel() {
	}
	
	/**
	 * Gets the elements.
	 * @return the elements.
	 */
	public List<BaseElement> getElements() {
		// The live list is returned; additions through it change the model, and elements are
		// placed in list order.
		return elements;
	}

	/**
	 * The Class BaseElement is the abstract base class for all form elements.
	 */
	public static abstract class BaseElement {

		 /** The column of the upper left corner. */
 		private String column; 
		 
		/** The column of the lower right corner. */
		private String columnEnd; 
		
		/** The row of the upper left corner. */
		private String row;
		
		/** The row of the lower right corner. */
		private String rowEnd;
		
		/** The horizontal and vertical component alignment. */
		private String alignment;
		
		/** Whether the component is opaque. */
		private boolean opaque;
		
		/** The foreground color. */
		private Color foreground;
		
		/** The background. */
		private Color background;
		
		/**
		 * Instantiates a new base element.
		 * @param column The column of the upper left corner.
		 * @param columnEnd The column of the lower right corner.
		 * @param row The row of the upper left corner.
		 * @param rowEnd The row of the lower right corner.
		 * @param alignment The horizontal and vertical component alignment. 
		 * @param opaque whether the component is opaque.
		 * @param foreground The foreground color. 
		 * @param background The background.
		 */
		public BaseElement(String column, String columnEnd, String row, String rowEnd, String alignment, 
				boolean opaque, Color foreground, Color background) {
			// Column and row fields hold grid ids, not positions; GridIndex turns them into
			// positions. The alignment goes unchanged to CellConstraints.xywh.
			this.column = column;
			this.columnEnd = columnEnd;
			this.row = row;
			this.rowEnd = rowEnd;
			this.alignment = alignment;
			this.opaque = opaque;
			this.foreground = foreground;
			this.background = background;
		}
		
		/**
		 * Gets the column of the upper left corner.
		 * @return the column.
		 */
		public String getColumn() {
			return column;
		}
		
		/**
		 * Gets the column of the lower right corner.
		 * @return the column end.
		 */
		public String getColumnEnd() {
			return columnEnd;
		}
		
		/**
		 * Gets the row of the upper left corner.
		 * @return the row.
		 */
		public String getRow() {
			return row;
		}
		
		/**
		 * Gets the row of the lower right corner.
		 * @return the row end.
		 */
		public String getRowEnd() {
			return rowEnd;
		}

		/**
		 * Gets the horizontal and vertial component alignment.
		 * @return the alignment.
		 */
		public String getAlignment() {
			return alignment;
		}
		
		/**
		 * Whether the component is opaque.
		 * @return true, if opaque.
		 */
		public boolean isOpaque() {
			return opaque;
		}
		
		/**
		 * Gets the foreground color.
		 * @return the foreground.
		 */
		public Color getForeground() {
			return foreground;
		}
		
		/**
		 * Gets the background color.
		 * @return the background.
		 */
		public Color getBackground() {
			return background;
		}

		/**
		 * Creates the component for an element. 
		 * @param values the values.
		 * @param components the component holders by name.
		 * @return the JComponent.
		 */
		public abstract JComponent createComponent(Map<String, String> values, 
				Map<String, ComponentHolder> components);
	}
	
	/**
	 * <p>The Class TextElement models a text element.
	 * @see BaseElement
	 * 
	 */
	public static class TextElement extends BaseElement {
	
		/** The text. */
		private String text;
		
		/**
		 * Instantiates a new text element.
		 * @param column The column of the upper left corner.
		 * @param columnEnd The column of the lower right corner.
		 * @param row The row of the upper left corner.
		 * @param rowEnd The row of the lower right corner.
		 * @param alignment The horizontal and vertical component alignment. 
		 * @param opaque whether the component is opaque.
		 * @param foreground The foreground color. 
		 * @param background The background.
		 * @param text the text.
		 */
		public TextElement(String column, String columnEnd, String row, String rowEnd, String alignment, 
				boolean opaque, Color foreground, Color background, String text) {
			super(column, columnEnd, row, rowEnd, alignment, opaque, foreground, background);
			this.text = text;
		}
		
		/**
		 * Gets the text.
		 * @return the text.
		 */
		public String getText() {
			return text;
		}

		@Override
		public JComponent createComponent(Map<String, String> values, Map<String, ComponentHolder> components) {
			// init the text from the values map and resolve the references
			String value = "";
			// A null text gives an empty label. References are resolved against the escaped
			// values, and the result is trimmed.
			if (getText() != null)
				value = Settings.resolve(getText(), values).trim();
			
			JLabel label = new JLabel(value);
			// Top alignment keeps the text at the top when the cell is taller than the text.
			label.setVerticalAlignment(JLabel.TOP);
			return label;
		}
		
	}
	
	/**
	 * The Class ImageElement models an image element.
	 * @see BaseElement
	 * 
	 */
	public static class ImageElement extends BaseElement {
	
		/** The name. */
		private String name;
		
		/** The action URL. */
		private String url;
		
		/** The tool tip. */
		private String tooltip;
		
		/**
		 * Instantiates a new image element.
		 * @param column The column of the upper left corner.
		 * @param columnEnd The column of the lower right corner.
		 * @param row The row of the upper left corner.
		 * @param rowEnd The row of the lower right corner.
		 * @param alignment The horizontal and vertical component alignment. 
		 * @param opaque whether the component is opaque.
		 * @param foreground The foreground color. 
		 * @param background The background.
		 * @param name the name.
		 */
		public ImageElement(String column, String columnEnd, String row, String rowEnd, String alignment, 
				boolean opaque, Color foreground, Color background, String name) {
			super(column, columnEnd, row, rowEnd, alignment, opaque, foreground, background);
			this.name = name;
		}
		
		/**
		 * Gets the name.
		 * @return the name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the URL.
		 * @param url the desired URL.
		 */
		public void setUrl(String url) {
			this.url = url;
		}
		
		/**
		 * Gets the URL.
		 * @return URL.
		 */
		public String getUrl() {
			return url;
		}
		
		/**
		 * Sets the tool tip.
		 * @param tooltip the desired tool tip.
		 */
		public void setTooltip(String tooltip) {
			this.tooltip = tooltip;
		}
		
		/**
		 * Gets the tool tip.
		 * @return tool tip.
		 */
		public String getTooltip() {
			return tooltip;
		}

		@Override
		public JComponent createComponent(Map<String, String> values, Map<String, ComponentHolder> components) {
			JComponent component = null;
			// An image is shown only when the named setting is of type "image/png" and holds a
			// byte array; anything else falls back to the named holder.
			Settings.ContextProperty property = Settings.getProperty(getName());
			if (property != null && property.getType().equals("image/png")) {
				Object value = property.getValue();
				if (value instanceof byte[]) {
					byte[] bytes = (byte[])value;
					if (bytes != null) {
						ImageIcon icon = new ImageIcon(bytes);
						component = new JLabel(icon);
					}
				}
			}
			if (component == null) {
				// A holder missing from the map is created just for this call and is not stored,
				// so nobody else can reach its label.
				ComponentHolder holder = components.get(getName());
				if (holder == null) {
					holder = new ComponentHolder();
				}
				// The caller's holder now refers to the label placed in the panel and fills the
				// cell through it.
				holder.resetToLabel();
				component = holder.getComponent();
			}
			// set tool tip and user action
			String tooltipText = getTooltip();
			if (tooltipText != null) {
				component.setToolTipText(tooltipText);
			}
			String url = getUrl();
			// The final copy lets the listener change this component's cursor.
			final JComponent target = component;
			if (url != null) {
				// Each call returns a new component, so it gets exactly one listener.
				component.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent event) {
						try {
							// A failure is logged here, so it does not propagate from the click
							// handler.
							UriHandlerRegistry.getInstance().handleUriString(url);
						} catch (Exception ex) {
							LOG.error("", ex);
						}
					}
					
					@Override
					public void mouseEntered(MouseEvent event) {
						// The hand cursor shows that the image can be clicked.
						target.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}
					
					@Override
					public void mouseExited(MouseEvent event) {
						target.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				});
			}
			
			return component;
		}
		
	}

	/**
	 * <p>The Class PanelElement models a panel element.
	 * @see BaseElement
	 * 
	 */
	public static class PanelElement extends BaseElement {
	
		/** The name. */
		private String name;
		
		/**
		 * Instantiates a new panel element.
		 * @param column The column of the upper left corner.
		 * @param columnEnd The column of the lower right corner.
		 * @param row The row of the upper left corner.
		 * @param rowEnd The row of the lower right corner.
		 * @param alignment The horizontal and vertical component alignment. 
		 * @param opaque whether the component is opaque.
		 * @param foreground The foreground color. 
		 * @param background The background.
		 * @param name the name.
		 */
		public PanelElement(String column, String columnEnd, String row, String rowEnd, String alignment, 
				boolean opaque, Color foreground, Color background, String name) {
			super(column, columnEnd, row, rowEnd, alignment, opaque, foreground, background);
			this.name = name;
		}
		
		/**
		 * Gets the name.
		 * @return the name.
		 */
		public String getName() {
			return name;
		}

		@Override
		public JComponent createComponent(Map<String, String> values, Map<String, ComponentHolder> components) {
			// A panel element always yields an empty label; content comes only through the named
			// holder.
			ComponentHolder holder = components.get(getName());
			if (holder == null) {
				holder = new ComponentHolder();
			}
			holder.resetToLabel();
			return holder.getComponent();
		}
		
	}
	
	/**
	 * <p>The Class LineElement models a line element.
	 * @see BaseElement
	 * 
	 */
	public static class LineElement extends BaseElement {
	
		/** The orientation. */
		private String orientation;
		
		/** The line width. */
		private int width;
		
		/**
		 * Instantiates a new line element.
		 * @param column The column of the upper left corner.
		 * @param columnEnd The column of the lower right corner.
		 * @param row The row of the upper left corner.
		 * @param rowEnd The row of the lower right corner.
		 * @param alignment The horizontal and vertical component alignment. 
		 * @param opaque whether the component is opaque.
		 * @param foreground The foreground color. 
		 * @param background The background.
		 * @param orientation the orientation.
		 * @param width the line width.
		 */
		public LineElement(String column, String columnEnd, String row, String rowEnd, String alignment, 
				boolean opaque, Color foreground, Color background, String orientation, int width) {
			super(column, columnEnd, row, rowEnd, alignment, opaque, foreground, background);
			this.orientation = orientation;
			this.width = width;
		}
		
		/**
		 * Gets the orientation.
		 * @return the orientation.
		 */
		public String getOrientation() {
			return orientation;
		}

		/**
		 * Gets the line width.
		 * @return the width.
		 */
		public int getWidth() {
			return width;
		}
		
		@Override
		public JComponent createComponent(Map<String, String> values, Map<String, ComponentHolder> components) {
			// The panel paints its usual content first, then the line on top in the foreground
			// color.
			return new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				public void paint(Graphics arg0) {
					super.paint(arg0);
					// the panel's width, the element's line width
					arg0.setColor(LineElement.this.getForeground());
					// "vert" or "vertical", in any case, draws a bar of the line width along the
					// left edge, full height. Anything else, null included, draws a bar of that
					// height along the top, full width.
					if ("vert".equalsIgnoreCase(LineElement.this.getOrientation())
							|| "vertical".equalsIgnoreCase(LineElement.this.getOrientation()))
						arg0.fillRect(0, 0, LineElement.this.getWidth(), getHeight());
					else
						arg0.fillRect(0, 0, getWidth(), LineElement.this.getWidth());
				}
				
			};
		}
		
	}
	
}
