/*
 * Contract between the search UI and the component that runs searches. It covers entry points that
 * build or take a BooleanQuery, the browse-all flag, and choice of the current index with its
 * engine, fields and labels. It also handles change-listener registration. The nested events let a
 * listener tell how a search was started and read the query being run.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigEntry;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigLabel;

import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public interface SearchService
{
  void execute(BooleanQuery query);
  
  void searchAll(String text);
  
  void searchText(String text);
  
  void searchMetadata(String text);
  
  void runQuery(BooleanQuery query);
  
  void browseAll();
  
  /**
   * The one "relevance off" flag: true while the result list shows a browse-all result
   * (all hits score alike), so entries show no relevance and the toolbar offers no relevance sort.
   */
  boolean isSearching();
  
  void setCurrentIndex(String index);
  
  String getCurrentIndex();
  
  SearchEngine getCurrentEngine();
  
  SearchEngine getEngine(String index);
  
  List<String> getIndexNames();
  
  ConfigEntry getIndexConfig(String index);
  
  Map<String, ConfigField> getFields(String index);
  
  ConfigLabel getLabel(String index, String lang);
  
  void addChangeListener(ChangeListener listener);
  
  /**
   * Base of the three search events; the event source is the service, and getQuery returns the
   * query about to run.
   */
  abstract class SearchEvent extends ChangeEvent
  {
    private static final long serialVersionUID = 1L;
    
    private BooleanQuery query;
    
    public SearchEvent(SearchService source, BooleanQuery query)
    {
      super(source);
      this.query = query;
    }
    
    public BooleanQuery getQuery()
    {
      return this.query;
    }
  }
  
  /**
   * Fired by browseAll with its match-all query.
   */
  class ShowAllEvent extends SearchEvent
  {
    private static final long serialVersionUID = 1L;
    
    public ShowAllEvent(SearchService source, BooleanQuery query)
    {
      super(source, query);
    }
  }
  
  /**
   * Fired by execute for a prebuilt query that has no typed text.
   */
  class QueryEvent extends SearchEvent
  {
    private static final long serialVersionUID = 1L;
    
    public QueryEvent(SearchService source, BooleanQuery query)
    {
      super(source, query);
    }
  }
  
  /**
   * Also keeps the phrase as typed, so a listener can show it again after the search.
   */
  class TextSearchEvent extends SearchEvent
  {
    private static final long serialVersionUID = 1L;
    
    private String queryString;
    
    public TextSearchEvent(SearchService source, String queryString, BooleanQuery query)
    {
      super(source, query);
      this.queryString = queryString;
    }
    
    public String getQueryString()
    {
      return this.queryString;
    }
  }
}
