/*
 * Wires a SearchManager into a Viewer built by reflection, as the viewer does. The search settings
 * and the TestRenderer selection are written before the manager is created. The private remote
 * field of each engine is then replaced by one shared RecordingSearchService. Viewer's search
 * panel, result view, view mode, theme and event tracker fields are set directly. setUp runs once
 * per JVM, guarded by manager.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.el.query.AbstractResultItem;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.util.ResourceReader;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.Settings.Editable;
import de.lanvibex.mybib.util.Settings.Scope;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.plaf.ColorUIResource;

/**
 * Joins the search classes as the viewer does (Viewer -> SearchManager -> proxies -> remote search service),
 * with an in-test remote search service and result list.
 */
public class SearchTestSupport
{
  /** The remote search service: records what the engine asks for. */
  public static class RecordingSearchService implements SearchService
  {
    /**
     * Arguments of the latest search call, public so tests read them directly.
     */
    public BooleanQuery query;
    public int maxResults;
    public SortField sortField;
    /**
     * Stay -1 until getResultItems is first called.
     */
    public int start = -1;
    public int end = -1;
    /**
     * Both the hit count reported for every result and the cap on the items built.
     */
    public int numberOfResults = 100;

    public QueryResult search(BooleanQuery query, int maxResults, SortField sortField)
    {
      this.query = query;
      this.maxResults = maxResults;
      this.sortField = sortField;
      // The result reference is always "r1", whatever was asked.
      return new QueryResult(new ResultReference("r1"), numberOfResults, true, query);
    }

    public QueryResult searchInDocument(DocumentId documentId, BooleanQuery query, int maxResults, SortField sortField)
    {
      // The document id is ignored; the call is recorded like a plain search.
      return search(query, maxResults, sortField);
    }

    public QueryResult getResult(ResultReference reference)
    {
      // Answers with the query recorded by the latest search.
      return new QueryResult(reference, numberOfResults, true, query);
    }

    public QueryResult getResultByTime(ResultReference reference, long waitMillis)
    {
      return getResult(reference);
    }

    public List<ResultItem> getResultItems(ResultReference reference, int start, int end, boolean withAbstract, List<String> fields)
    {
      this.start = start;
      this.end = end;
      List<ResultItem> items = new ArrayList<ResultItem>();
      // Builds items from start to end, end excluded, and never past numberOfResults: start 20,
      // end 21 gives one item, "hit 20" for document d20.
      for(int i = start; i < end && i < numberOfResults; i++)
      {
        de.lanvibex.mybib.el.documentsearch.DocumentResult item = new de.lanvibex.mybib.el.documentsearch.DocumentResult(i, i, 1f, "hit " + i, "1");
        item.setDocumentId(new DocumentId("d" + i));
        items.add(item);
      }
      return items;
    }

    public HighlightInfo highlight(int indexPosition, String field, BooleanQuery query, int limit)
    {
      return new HighlightInfo();
    }
  }

  /** The result list: records the results shown. */
  public static class RecordingPager extends AbstractResultPager
  {
    public QueryResult shown;

    public void reload() {}
    public void refreshPage() {}
    /**
     * Only the result handed over is kept; the other pager methods do nothing.
     */
    public void showResults(QueryResult searchResult, SearchEngine searchEngine) { shown = searchResult; }
    public ResultsToolBar getResultPane() { return null; }
    public SearchToolBar getRenderer() { return null; }
    public void setEnabled(boolean enabled) {}
  }

  /** The detail plug-in: turns each hit into a result list entry. */
  public static class TestRenderer implements DocumentRenderer
  {
    public void initialize() {}
    public void dispose() {}

    public String formatLabel(DocumentData data, ChapterInfo chapter, PageInfo page)
    {
      return "";
    }

    /**
     * Wraps the hit so its index position and title show through; panel, document id and text
     * regions are null.
     */
    public SearchResult load(final AbstractResultItem entry, DocumentAvailability availability)
    {
      return new SearchResult()
      {
        public JPanel getPanel() { return null; }
        public DocumentId getDocumentId() { return null; }
        public int getIndexPosition() { return entry.getIndexPosition(); }
        public byte[] getTextRegions() { return null; }
        public String getText() { return entry.getTitle(); }
      };
    }
  }

  public static SearchManager manager;
  /**
   * One recorder serves every engine, so the tests read one place whatever index was searched.
   */
  public static RecordingSearchService remote = new RecordingSearchService();
  public static RecordingPager pager = new RecordingPager();

  /** Sets up the viewer's search side once. */
  public static synchronized void setUp() throws Exception
  {
    // synchronized with this check, so a second call returns without creating a second manager.
    if(manager != null)
    {
      return;
    }
    set("el.viewer.search.configuration", ResourceReader.readTextFromClasspath(SearchTestSupport.class, "search-configuration.xml"));
    set("el.viewer.search.enabled", "true");
    set("el.viewer.search.maxresultcount", "500");
    set("el.server.index.uri", "test:none");
    // the hits are not checked against the access service here
    set("el.viewer.search.unrestricted", "true");

    // Registers TestRenderer under "testrenderer" and selects it as the detail plug-in.
    ServiceLocator.getInstance().register("testrenderer", TestRenderer.class.getName());
    ServiceLocator.getInstance().select("testrenderer");

    manager = new SearchManager();
    // "page" is replaced too, beyond the two indexes the configuration names.
    for(String index : new String[] { "document", "chapter", "page" })
    {
      SearchEngine engine = manager.getEngine(index);
      // getDeclaredField looks only at the engine's own runtime class, so the "remote" field must
      // be declared there.
      Field field = engine.getClass().getDeclaredField("remote");
      field.setAccessible(true);
      field.set(engine, remote);
    }

    // The Viewer is made through its private no-argument constructor.
    Constructor<Viewer> constructor = Viewer.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    Viewer viewer = constructor.newInstance();
    // searchPanel is an instance field set on this viewer; the fields below are static, hence the
    // null target.
    setField(viewer, "searchPanel", manager);
    setField(null, "resultView", pager);
    // the view is already the result list: no window to switch
    setField(null, "viewMode", Viewer.ViewMode.RESULT);
    // colours only, for the status bar
    setField(null, "theme", Proxy.newProxyInstance(ThemeResources.class.getClassLoader(), new Class<?>[] { ThemeResources.class },
      new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args)
        {
          // Any method returning ColorUIResource gets black; every other method returns null.
          return method.getReturnType() == ColorUIResource.class ? new ColorUIResource(0, 0, 0) : null;
        }
      }));
    setField(null, "eventTracker", new StatusBar());
  }

  private static void set(String key, String value)
  {
    // Writes the value at application scope, marked editable.
    Settings.setString(key, value, Scope.APPLICATION, Editable.TRUE, true);
  }

  private static void setField(Object target, String name, Object value) throws Exception
  {
    // Only fields declared by Viewer itself are found, not inherited ones.
    Field field = Viewer.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
