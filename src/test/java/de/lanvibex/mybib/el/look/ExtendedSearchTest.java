/*
 * Fills rows of the extended search panel and checks the query that a search sends. Each filled
 * row must become its own query limited to its chosen field, and rows with empty text must be left
 * out. SearchTestSupport provides the setup and records the query that was sent.
 */
package de.lanvibex.mybib.el.look;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.resultlist.SearchTestSupport;
import de.lanvibex.mybib.util.SystemInfo;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Extended search: the field rows of the search page become one query that hits must match in all rows.
 */
public class ExtendedSearchTest
{
  @BeforeClass
  public static void setUp() throws Exception
  {
    // Set before the support setup so the panel is built with English texts.
    SystemInfo.setLocale("en");
    SearchTestSupport.setUp();
  }

  @Test
  public void filledRowsAreJoinedEachInItsField()
  {
    SearchPanel panel = new SearchPanel();
    fill(panel.rows.get(0), "document_title", "faust");
    ((JButton) panel.rows.get(0).getComponent(3)).doClick();
    fill(panel.rows.get(1), "document_author", "goethe");
    ((JButton) panel.rows.get(1).getComponent(3)).doClick();
    // A third row with empty text, which the expected query size of 2 shows is dropped.
    fill(panel.rows.get(2), "text", "");

    panel.performSearch();

    // The query the search handed to the recording remote in SearchTestSupport.
    BooleanQuery query = SearchTestSupport.remote.query;
    assertEquals(2, query.size());
    assertRow(query, 0, "faust", "document_title");
    assertRow(query, 1, "goethe", "document_author");
  }

  /**
   * Selects the field item whose value matches field; if none matches, the previous selection
   * stays.
   */
  private static void fill(JPanel row, String field, String text)
  {
    JComboBox<?> fields = (JComboBox<?>) row.getComponent(0);
    for(int i = 0; i < fields.getItemCount(); i++)
    {
      if(((LabeledValue) fields.getItemAt(i)).getValue().equals(field))
      {
        fields.setSelectedIndex(i);
      }
    }
    ((JTextField) row.getComponent(1)).setText(text);
  }

  private static void assertRow(BooleanQuery query, int index, String text, String field)
  {
    QueryStringQuery row = (QueryStringQuery) query.getQueries().get(index);
    assertEquals(text, row.getText());
    // Each row query searches exactly the one field chosen in its box.
    assertArrayEquals(new String[] { field }, row.getFields());
  }
}
