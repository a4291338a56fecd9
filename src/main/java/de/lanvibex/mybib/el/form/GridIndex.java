package de.lanvibex.mybib.el.form;

import com.jgoodies.forms.layout.FormLayout;

import java.util.Hashtable;
import java.util.Map;

/**
 * The Class GridIndex provides an index to a column and row.
 * 
 */
public class GridIndex {
    
    /** The columns. */
    private Map<String, Integer> columnIndexes;
    
    /** The rows. */
    private Map<String, Integer> rows;
    
    /** The layout manager. */
    private FormLayout layout;

    /**
     * Instantiates a new grid index.
     */
    public GridIndex() {
        // Both maps key a column or row id to its grid position, starting at 1 as FormLayout cells
        // do.
        columnIndexes = new Hashtable<String, Integer>();
        rows = new Hashtable<String, Integer>();
        layout = null;
    }

    /**
     * Sets the layout manager.
     * @param layout the new layout
     */
    public void setLayout(FormLayout layout) {
        this.layout = layout;
    }

    /**
     * Gets the layout manager.
     * @return layout manager.
     */
    public FormLayout getLayout() {
        return layout;
    }

    /**
     * Gets the map of column indexes.
     * @return the column index map
     */
    public Map<String, Integer> getColumnIndexes() {
        return columnIndexes;
    }

    /**
     * Gets the map of rows.
     * @return the row index map
     */
    public Map<String, Integer> getRowIndexes() {
        return rows;
    }
    
    /**
     * Gets the column start index.
     * @param column the column label.
     * @return the column start.
     */
    public int getColumnStart(String column) {
        // Unboxing throws a NullPointerException when the label was never indexed, so only ids
        // registered for this grid may be passed.
        return columnIndexes.get(column).intValue();
    }

    /**
     * Gets the the column span.
     * @param start the column start.
     * @param end the column end.
     * @return the column span.
     */
    public int getColumnSpan(String start, String end) {
        // The span counts both ends: start 2 and end 4 give 4 - 2 + 1 = 3 columns, and one column
        // gives 1.
        return columnIndexes.get(end).intValue() - columnIndexes.get(start).intValue() + 1;
    }

    /**
     * Gets the row start index.
     * @param row the row label.
     * @return the row start.
     */
    public int getRowStart(String row) {
        return rows.get(row).intValue();
    }

    /**
     * Gets the the row span.
     * @param start the row start.
     * @param end the row end.
     * @return the row span.
     */
    public int getRowSpan(String start, String end) {
        // Same inclusive rule as for columns; an end before the start gives a span of zero or
        // less.
        return rows.get(end).intValue() - rows.get(start).intValue() + 1;
    }
}
