/*
 * Turns a parsed Form into a filled Swing panel. indexGrid maps each column and row id to its
 * 1-based FormLayout position and joins the widths and heights into the layout spec. buildElements
 * turns each content component into a LayoutModel element. populatePanel runs both, HTML-escapes
 * the supplied values, asks each element for its component and places it by looking its labels up
 * in the grid index. ComponentHolder gives callers a handle on the label created under a panel or
 * image name.
 */
package de.lanvibex.mybib.el.form;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.Messages;

import java.awt.Color;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class LayoutBuilder constructs a Swing component out of layout
 * information and a model.
 */
public class LayoutBuilder {

    /** The Constant LOG. */
    private static final Log LOG = LogFactory.getLog(LayoutBuilder.class);

    /** The default texts for the given keys. */
    private static final Map<String, String> defaultTexts = new Hashtable<String, String>();

    /** The default component holders for the given keys. */
    private static final Map<String, ComponentHolder> defaultComponents = new Hashtable<String, LayoutBuilder.ComponentHolder>();

    /**
     * Indexes the grid structure.
     * 
     * @param form
     *            the form.
     * @return the new grid index object.
     */
    public static GridIndex indexGrid(Form form) {
        GridIndex gridIndex = new GridIndex();

        // index the columns and build the column specification
        String columnSpec = "";
        // Positions are i + 1 because FormLayout counts columns and rows from 1. For widths
        // "pref", "4dlu", "fill:pref:grow" with ids a, b, c, this loop yields a=1, b=2, c=3 and
        // the spec "pref,4dlu,fill:pref:grow".
        for (int i = 0; i < form.layout.columns.column.size(); i++) {
            Form.Column2 column = form.layout.columns.column.get(i);
            // The generated id is written back into the form's column, so a second call on the
            // same form finds an id and keeps it. Replacing non-word characters with '0' leaves
            // only letters, digits and underscores, so the id has no ':', the character that
            // separates the two labels of a range.
            if (column.id == null) {
                // give columns without id a generated one
                column.id = new VMID().toString().replaceAll(
                        "\\W", "0");
            }
            // A repeated id overwrites the earlier entry, so that label then resolves to the later
            // position.
            gridIndex.getColumnIndexes().put(column.id, Integer
                    .valueOf(i + 1));
            columnSpec += column.width;
            // The comma goes between entries only, so there is no trailing separator in the spec.
            if (i < form.layout.columns.column.size() - 1) {
                columnSpec += ",";
            }
        }

        // Rows are handled exactly like columns and give the second argument of the FormLayout.
        String rowSpec = "";
        for (int i = 0; i < form.layout.rows.row.size(); i++) {
            Form.Row2 row = form.layout.rows.row.get(i);
            if (row.id == null) {
                // give rows without id a generated one
                row.id = new VMID().toString().replaceAll(
                        "\\W", "0");
            }
            gridIndex.getRowIndexes().put(row.id, Integer.valueOf(i + 1));
            rowSpec += row.height;
            if (i < form.layout.rows.row.size() - 1) {
                rowSpec += ",";
            }
        }

        gridIndex.setLayout(new FormLayout(columnSpec, rowSpec));
        return gridIndex;
    }

    /**
     * Builds the elements.
     * 
     * @param form
     *            the form.
     * @return the layout model.
     */
    public static LayoutModel buildElements(Form form) {
        // Elements are added in the order of the form's content list, which is also the order in
        // which populatePanel adds them to the builder.
        LayoutModel model = new LayoutModel();

        for (Form.Component2 component2 : form.content.component) {
            // init the foreground color
            Color color = null;
            String ca = component2.color;
            // Only the "#RRGGBB" form is accepted, and each hex pair is one channel. "#FF8000"
            // gives 255, 128, 0. Any other shape leaves the color null. A non-hex digit makes
            // parseInt throw NumberFormatException, which is not caught in this method.
            if (ca != null && ca.startsWith("#") && ca.length() == 7) {
                int r = Integer.parseInt(ca.substring(1, 3), 16);
                int g = Integer.parseInt(ca.substring(3, 5), 16);
                int b = Integer.parseInt(ca.substring(5, 7), 16);
                color = new Color(r, g, b);
            }

            // init the background color
            Color background = null;
            ca = component2.background;
            if (ca != null && ca.startsWith("#") && ca.length() == 7) {
                int r = Integer.parseInt(ca.substring(1, 3), 16);
                int g = Integer.parseInt(ca.substring(3, 5), 16);
                int b = Integer.parseInt(ca.substring(5, 7), 16);
                background = new Color(r, g, b);
            }

            // init the column and the row
            String columnStart = null;
            String columnEnd = null;
            String rowStart = null;
            String rowEnd = null;

            // A cell reference is either a single label or "start:end" split at the first colon.
            // "b:d" gives start b and end d, "b" gives b for both, and "a:b:c" gives start "a" and
            // end "b:c".
            int index = component2.column.indexOf(':');
            if (index == -1) {
                columnStart = columnEnd = component2.column;
            } else {
                columnStart = component2.column.substring(0, index);
                columnEnd = component2.column.substring(index + 1);
            }

            index = component2.row.indexOf(':');
            if (index == -1) {
                rowStart = rowEnd = component2.row;
            } else {
                rowStart = component2.row.substring(0, index);
                rowEnd = component2.row.substring(index + 1);
            }

            // evaluate the element
            LayoutModel.BaseElement elementModel = null;
            // The first non-null of text, image, panel and line decides the element type. A
            // component with none of them becomes a panel element with an empty name.
            if (component2.text != null) {
                LayoutModel.TextElement textElementModel = new LayoutModel.TextElement(
                        columnStart, columnEnd, rowStart, rowEnd,
                        component2.alignment, component2.opaque, color,
                        background, component2.text.value);
                elementModel = textElementModel;
                model.getElements().add(elementModel);
            } else if (component2.image != null) {
                LayoutModel.ImageElement imageElementModel = new LayoutModel.ImageElement(
                        columnStart, columnEnd, rowStart, rowEnd,
                        component2.alignment, component2.opaque, color,
                        background, component2.image.name);
                imageElementModel.setUrl(component2.image.url);
                // The tooltip is wrapped in html tags so that Swing renders it as HTML.
                imageElementModel.setTooltip("<html>" + component2.image.tooltip
                        + "</html>");
                elementModel = imageElementModel;
                model.getElements().add(elementModel);
            } else if (component2.panel != null) {
                LayoutModel.PanelElement panelElementModel = new LayoutModel.PanelElement(
                        columnStart, columnEnd, rowStart, rowEnd,
                        component2.alignment, component2.opaque, color,
                        background, component2.panel.name);
                elementModel = panelElementModel;
                model.getElements().add(elementModel);
            } else if (component2.line != null) {
                LayoutModel.LineElement lineElementModel = new LayoutModel.LineElement(
                        columnStart, columnEnd, rowStart, rowEnd,
                        component2.alignment, component2.opaque, color,
                        background, component2.line.orientation,
                        component2.line.width);
                elementModel = lineElementModel;
                model.getElements().add(elementModel);
            } else {
                // otherwise add an empty panel
                LayoutModel.PanelElement panelElementModel = new LayoutModel.PanelElement(
                        columnStart, columnEnd, rowStart, rowEnd,
                        component2.alignment, component2.opaque, color,
                        background, "");
                elementModel = panelElementModel;
                model.getElements().add(elementModel);
            }
        }
        return model;
    }

    /**
     * Builds the panel with the default texts and components.
     * 
     * @param form
     *            the form.
     * @return the panel.
     */
    public static JPanel buildPanel(Form form) {
        // Uses the class-wide default maps, which are shared by all calls of this overload.
        return populatePanel(new JPanel(), form, defaultTexts, defaultComponents);
    }

    /**
     * Builds the panel.
     * 
     * @param form
     *            the form.
     * @return the panel.
     */
    public static JPanel buildPanel(Form form, Map<String, String> values,
            Map<String, ComponentHolder> components) {
        return populatePanel(new JPanel(), form, values, components);
    }

    /**
     * Builds the component in the given component.
     * 
     * @param component
     *            the component.
     * @param form
     *            the form.
     * @return the panel.
     */
    public static JPanel populatePanel(JPanel component, Form form,
            Map<String, String> values, Map<String, ComponentHolder> components) {
        // Index and model are rebuilt from the form on every call, and indexGrid may assign ids to
        // columns and rows that have none.
        GridIndex gridIndex = indexGrid(form);
        LayoutModel model = buildElements(form);
        CellConstraints constraints = new CellConstraints();

        PanelBuilder builder = new PanelBuilder(gridIndex.getLayout(),
                component);

        Map<String, String> resolved = new Hashtable<String, String>();

        // Every value is HTML-escaped before elements resolve references against it, so text
        // elements receive escaped content.
        for (String key : values.keySet()) {
			String value = values.get(key);
			// For the four abstract keys, the bold tags are first swapped for marker strings, then
			// the text is escaped, and then the markers are turned back into tags. This way only
			// <b> and </b> stay as live markup and everything else is escaped.
			if (key.equals("document_abstract") || key.equals("chapter_abstract") || key.equals("article_abstract")
					|| key.equals("page_abstract")) {
				// keep bold tags in abstracts by masking them during the conversion
				value = Messages.escapeHtml(value.replaceAll("<b>", "\u00a7!b\u00A7").replaceAll("</b>", "\u00a7b!\u00A7"))
						.replaceAll("\u00a7!b\u00a7", "<b>").replaceAll("\u00a7b!\u00a7", "</b>");
			} else {
				value = Messages.escapeHtml(value);
			}
			resolved.put(key, value);
		}

        // add all components to the builder
        for (LayoutModel.BaseElement elementModel : model.getElements()) {
            JComponent comp = elementModel.createComponent(resolved,
                    components);
            // A null component is skipped, so that element takes no cell.
            if (comp != null) {
                comp.setOpaque(elementModel.isOpaque());
                // Borders are cleared and the background is set only when the element has one, so
                // otherwise the component keeps its default background.
                comp.setBorder(null);
                if (elementModel.getBackground() != null) {
                    comp.setBackground(elementModel.getBackground());
                }
                // Start is the position of the first label and span is end minus start plus one. A
                // column range "a:c" with a=1 and c=3 gives x=1 and width 3. A label that is
                // missing from the index yields a null Integer, and the lookup then fails with
                // NullPointerException.
                builder.add(comp, constraints.xywh(gridIndex
                        .getColumnStart(elementModel.getColumn()), gridIndex
                        .getRowStart(elementModel.getRow()), gridIndex
                        .getColumnSpan(elementModel.getColumn(), elementModel
                                .getColumnEnd()), gridIndex.getRowSpan(
                        elementModel.getRow(), elementModel.getRowEnd()),
                        elementModel.getAlignment()));
            }
        }

        // The builder wraps the passed-in JPanel, so the returned panel is the same object the
        // caller supplied.
        JPanel panel = builder.getPanel();
        if (form.content.background != null) {
            // init the background color
            String ca = form.content.background;
            if (ca != null && ca.startsWith("#") && ca.length() == 7) {
                // Unlike element colors, a malformed panel background is caught here and ignored,
                // leaving the panel's default background.
                try {
                    int r = Integer.parseInt(ca.substring(1, 3), 16);
                    int g = Integer.parseInt(ca.substring(3, 5), 16);
                    int b = Integer.parseInt(ca.substring(5, 7), 16);
                    r = Integer.parseInt(ca.substring(1, 3), 16);
                    g = Integer.parseInt(ca.substring(3, 5), 16);
                    b = Integer.parseInt(ca.substring(5, 7), 16);
                    panel.setBackground(new Color(r, g, b));
                } catch (Exception ex) {
                    // ignore false color settings
                }
            }
        }
        return panel;
    }

    /**
     * <p>
     * The Class ComponentHolder holds a component and allows easy access to it.
     */
    public static class ComponentHolder {

        /** The holder's component. */
        private JComponent component = null;

        /**
         * Reset to label.
         */
        public void resetToLabel() {
            // Replaces any held component with a fresh empty label. LayoutModel's panel and image
            // elements call this, so every build hands out a new label that callers can reach
            // through the holder they registered under that name.
            setComponent(new JLabel());
        }

        /**
         * Sets the component.
         * @param component the new component.
         */
        public void setComponent(JComponent component) {
            this.component = component;
        }

        /**
         * Gets the component.
         * @return the component.
         */
        public JComponent getComponent() {
            return component;
        }
    }
}
