/*
 * Tests SearchManager on the objects joined once by SearchTestSupport. Each search goes through
 * the manager to a RecordingSearchService, which keeps the query, result limit, sort field and
 * item range of its latest call. Each test triggers one search and reads those recorded fields.
 * The manager and recorder are static and shared, so every assertion depends only on what the
 * latest call recorded.
 */
package de.lanvibex.mybib.el.resultlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanvibex.mybib.el.query.MatchAllQuery;
import de.lanvibex.mybib.el.query.Query;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.query.SortField.SortType;
import de.lanvibex.mybib.search.list.ResultListModel;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search rules the result list rests on, through the viewer's classes:
 * SearchManager -> result list -> search proxy -> remote search service.
 */
public class SearchManagerTest
{
  private static SearchManager manager;
  private static SearchTestSupport.RecordingSearchService remote;

  @BeforeClass
  public static void setUp() throws Exception
  {
    SearchTestSupport.setUp();
    manager = SearchTestSupport.manager;
    remote = SearchTestSupport.remote;
  }

  @Test
  public void configurationIsReadFromTheXmlSetting()
  {
    // Index names, fields and labels come from the search-configuration.xml resource that
    // SearchTestSupport stores as a setting.
    assertEquals(Arrays.asList("chapter", "document"), manager.getIndexNames());
    assertEquals("document", manager.getCurrentIndex());
    Map<String, ConfigField> fields = manager.getFields("document");
    // The expected order is the key set's order, so the field map must keep the order the fields
    // are read in.
    assertEquals(Arrays.asList("text", "document_title", "document_author", "document_year"), Arrays.asList(fields.keySet().toArray()));
    ConfigField title = fields.get("document_title");
    assertEquals("metadata", title.searchCategory);
    assertTrue(title.performSearch && title.extendedSearch && title.sortBy);
    assertFalse(fields.get("document_year").performSearch);
    assertEquals("Title", title.labels.get(0).label);
    assertEquals("Documents", manager.getLabel("document", "en").label);
  }

  @Test
  public void textSearchAsksTheTextFields()
  {
    manager.searchText("faust");
    assertSingleQuery("faust", "text");
    // 500 is the el.viewer.search.maxresultcount setting.
    assertEquals(500, remote.maxResults);
    assertFalse(manager.isSearching());
  }

  @Test
  public void metadataSearchAsksTheSearchableMetadataFields()
  {
    manager.searchMetadata("goethe");
    // document_year is left out because its performSearch flag is false.
    assertSingleQuery("goethe", "document_title", "document_author");
  }

  @Test
  public void browseAllMatchesAllWithoutRelevance()
  {
    manager.browseAll();
    // Browsing sends a single MatchAllQuery instead of text.
    assertEquals(1, remote.query.size());
    assertTrue(remote.query.getQueries().get(0) instanceof MatchAllQuery);
    // the one "relevance off" flag
    assertTrue(manager.isSearching());
    // A following text search clears the flag again.
    manager.searchAll("faust");
    assertFalse(manager.isSearching());
  }

  @Test
  public void chosenSortingReachesTheEngineWithTheSameQuery() throws Exception
  {
    manager.searchText("faust");
    Query query = remote.query.getQueries().get(0);
    SortField byTitleDescending = new SortField("document_title", SortType.string, true);
    SearchTestSupport.pager.setSorting(byTitleDescending);
    // Polled up to 100 times at 50 ms, about 5 s, for the new sort field to reach the recorder.
    for(int i = 0; i < 100 && !byTitleDescending.equals(remote.sortField); i++)
    {
      Thread.sleep(50);
    }
    assertEquals(byTitleDescending, remote.sortField);
    // Sorting alone must not change the query, so the earlier query must equal the one sent last.
    assertEquals(query, remote.query.getQueries().get(0));
    assertEquals(500, remote.maxResults);
  }

  @Test
  public void resultListPageShowsExactlyItsHits() throws Exception
  {
    ResultListModel model = new ResultListModel();
    // remote.search(null, ...) reports numberOfResults, 100 hits, for the model to page through.
    model.set(manager.getEngine("document"), remote.search(null, 500, null));
    // third page at ten hits per page
    model.showInterval(20, 29);
    // Polled up to about 5 s until the model has loaded the 10 entries of the interval.
    for(int i = 0; i < 100 && model.getSize() < 10; i++)
    {
      Thread.sleep(50);
    }
    assertEquals(10, model.getSize());
    for(int i = 0; i < 10; i++)
    {
      // Entry 20 + i must carry index position 20 + i, which the recorder's items take from their
      // loop counter.
      assertEquals(20 + i, model.getListEntryAt(20 + i).getIndexPosition());
    }
    // one hit asked at a time: from the hit to the next (exclusive end)
    assertEquals(remote.start + 1, remote.end);
  }

  private static void assertSingleQuery(String text, String... fields)
  {
    assertEquals(1, remote.query.size());
    QueryStringQuery query = (QueryStringQuery) remote.query.getQueries().get(0);
    assertEquals(text, query.getText());
    assertArrayEquals(fields, query.getFields());
  }
}
