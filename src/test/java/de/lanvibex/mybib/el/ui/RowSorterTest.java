/*
 * Checks that RowSorter shows a table model's rows in a column comparator's order, maps view rows
 * back to model rows, sorts in rows added after fireTableDataChanged, and reverses the order for
 * DESCENDING.
 */
package de.lanvibex.mybib.el.ui;

import static org.junit.Assert.assertEquals;

import java.util.Comparator;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import de.lanvibex.mybib.util.NaturalOrderComparator;

public class RowSorterTest {

	/**
	 * Reads one column in view order, so the arrays asserted below show the sorter's order rather
	 * than the model's.
	 */
	private static String[] column(RowSorter sorter, int column) {
		String[] values = new String[sorter.getRowCount()];
		for (int row = 0; row < values.length; row++) {
			values[row] = (String) sorter.getValueAt(row, column);
		}
		return values;
	}

	@Test
	public void sortsLinkTableBySourceColumn() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
				{ "000001", "Dbpedia", "Pius 12", "Wikipedia", "Pius XII." },
				{ "000002", "Wikipedia", "pius 2", "Dbpedia", "Pius II." },
				{ "000003", "Dbpedia", "Pius 2", "Wikipedia", "Pius II." },
				{ "000004", "unknown", "Paulus", "Dbpedia", "Paulus VI." } },
				new Object[] { "Pos", "Source Data Set", "Source URI", "Target Data Set", "Target URI" });
		RowSorter sorter = new RowSorter(model);
		// as the link list sets it up: natural order, case-blind, never "equal"
		sorter.setColumnComparator(Object.class, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				int cmp = NaturalOrderComparator.compareNatural(o1.toString().toLowerCase(), o2.toString().toLowerCase());
				// Ties become -1, so "pius 2" and "Pius 2", equal after lowercasing, are never
				// reported equal; their asserted relative order is what the sorter makes of that.
				if (cmp == 0) cmp = -1;
				return cmp;
			}
		});
		sorter.setSortingStatus(2, RowSorter.ASCENDING);

		// Natural order compares digit runs as numbers, so 2 sorts before 12, where plain text
		// order would put "pius 12" first.
		assertEquals("[Paulus, pius 2, Pius 2, Pius 12]", java.util.Arrays.toString(column(sorter, 2)));
		// View row 0 holds Paulus, which is model row 3; view row 3 holds Pius 12, which is model
		// row 0.
		assertEquals(3, sorter.getModelRowIndex(0));
		assertEquals(0, sorter.getModelRowIndex(3));

		// rows changed in the model are sorted in once the sorter hears of it
		model.addRow(new Object[] { "000005", "Dbpedia", "Adam", "Wikipedia", "Adam" });
		sorter.fireTableDataChanged();
		assertEquals(4, sorter.getModelRowIndex(0));

		sorter.setSortingStatus(2, RowSorter.DESCENDING);
		assertEquals("[Pius 12, pius 2, Pius 2, Paulus, Adam]", java.util.Arrays.toString(column(sorter, 2)));
	}
}
