/*
 * Presents another table model's rows in sorted order by keeping a cached permutation from view
 * rows to model rows. getViewToModel builds the permutation lazily, and it is dropped whenever
 * this model fires a change, which every sort setting does, so the next getValueAt sorts again.
 * The comparator is picked by column class, and a header listener turns clicks into calls to
 * setSortingStatus.
 */
package de.lanvibex.mybib.el.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model showing the rows of another table model sorted by one column. A click on the
 * table header sorts by the clicked column, a second click reverses the order.
 */
public class RowSorter extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private TableModel model;
    /**
     * Comparators registered per column class; getComparator also finds one registered for a
     * superclass of the column's class.
     */
    private Map<Class<?>, Comparator<?>> columnComparators = new Hashtable<Class<?>, Comparator<?>>();
    /**
     * -1 means no sort column, so the rows are shown in model order.
     */
    private int sortColumn = -1;
    private int sortingStatus = NOT_SORTED;
    /** view row -> model row, null until needed */
    private Integer[] viewToModel;

    public RowSorter(TableModel model)
    {
        this.model = model;
    }

    public void setColumnComparator(Class<?> type, Comparator<?> comparator)
    {
        if (comparator == null)
        {
            columnComparators.remove(type);
        }
        else
        {
            columnComparators.put(type, comparator);
        }
        // Goes through the overridden fireTableChanged, so the cached order is dropped and rebuilt
        // with the new comparator.
        fireTableDataChanged();
    }

    /**
     * Sorts by the column: status ASCENDING (1), DESCENDING (-1) or NOT_SORTED (0).
     */
    public void setSortingStatus(int column, int status)
    {
        // NOT_SORTED also clears the column, so the rows fall back to model order.
        sortColumn = status == NOT_SORTED ? -1 : column;
        sortingStatus = status;
        fireTableDataChanged();
    }

    public void setTableHeader(JTableHeader tableHeader)
    {
        tableHeader.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                JTableHeader header = (JTableHeader) e.getSource();
                int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0)
                {
                    return;
                }
                int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                // A second click on an ascending column turns it descending; any other click,
                // including one on a descending column, sorts ascending.
                setSortingStatus(column, column == sortColumn && sortingStatus == ASCENDING ? DESCENDING : ASCENDING);
            }
        });
    }

    @Override
    public void fireTableChanged(TableModelEvent e)
    {
        // the rows of the model may have changed: sort again when next asked
        viewToModel = null;
        super.fireTableChanged(e);
    }

    /**
     * Returns the row of the model shown in the view row.
     */
    public int getModelRowIndex(int viewRow)
    {
        // Builds the order first if it was dropped; viewRow must lie below the model's row count.
        return getViewToModel()[viewRow];
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized Integer[] getViewToModel()
    {
        int rowCount = model.getRowCount();
        if (viewToModel == null || viewToModel.length != rowCount)
        {
            Integer[] rows = new Integer[rowCount];
            for (int row = 0; row < rowCount; row++)
            {
                rows[row] = row;
            }
            // A column index beyond the model's columns leaves the rows in model order.
            if (sortColumn >= 0 && sortColumn < model.getColumnCount())
            {
                final Comparator comparator = getComparator(model.getColumnClass(sortColumn));
                Arrays.sort(rows, new Comparator<Integer>()
                {
                    public int compare(Integer row1, Integer row2)
                    {
                        Object o1 = model.getValueAt(row1, sortColumn);
                        Object o2 = model.getValueAt(row2, sortColumn);
                        int cmp;
                        if (o1 == null || o2 == null)
                        {
                            // Nulls sort before any value in ascending order and, after the
                            // negation below, after them in descending order.
                            cmp = o1 == o2 ? 0 : (o1 == null ? -1 : 1);
                        }
                        else
                        {
                            cmp = comparator.compare(o1, o2);
                            // a comparator that never answers "equal" would break the sort
                            if (Integer.signum(cmp) == Integer.signum(comparator.compare(o2, o1)))
                            {
                                cmp = 0;
                            }
                        }
                        if (cmp == 0)
                        {
                            // Ties keep model order in both directions because this difference is
                            // not negated: equal rows 2 and 5 always show 2 first.
                            return row1 - row2;
                        }
                        return sortingStatus == DESCENDING ? -cmp : cmp;
                    }
                });
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    private Comparator<?> getComparator(Class<?> type)
    {
        // Walks up the superclass chain, so a comparator registered for Number serves an Integer
        // column; interfaces are not searched.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            Comparator<?> comparator = columnComparators.get(c);
            if (comparator != null)
            {
                return comparator;
            }
        }
        // Without a registered comparator, Comparable values use their natural order; any other
        // class is compared by its toString text.
        if (Comparable.class.isAssignableFrom(type))
        {
            return new Comparator<Object>()
            {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public int compare(Object o1, Object o2)
                {
                    return ((Comparable) o1).compareTo(o2);
                }
            };
        }
        return new Comparator<Object>()
        {
            public int compare(Object o1, Object o2)
            {
                return o1.toString().compareTo(o2.toString());
            }
        };
    }

    public int getRowCount()
    {
        return model.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column)
    {
        // Only rows are mapped; columns pass through unchanged.
        return model.getValueAt(getModelRowIndex(row), column);
    }
}
