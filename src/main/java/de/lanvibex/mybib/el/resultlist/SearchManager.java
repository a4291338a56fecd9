/*
 * Loads per-index search settings from an XML string held in the application settings and creates
 * one SearchEngine per configured index. It turns UI search requests into BooleanQuery objects,
 * which run through the viewer's result view. The constructor must load the configuration before
 * creating engines, because engine creation checks indexNames. The all-fields, text and metadata
 * searches differ only in which searchable fields of the current index they target. Each one fires
 * an event to listeners before running, so listeners see the query even when searching is
 * disabled.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.MatchAllQuery;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.SearchConfiguration;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigEntry;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigLabel;
import de.lanvibex.mybib.el.query.SearchException;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.el.viewer.Messages;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchManager implements SearchService
{
  private static final Log LOG = LogFactory.getLog(SearchManager.class);
  
  /**
   * Set only by browseAll and cleared at the start of every runQuery; reported through
   * isSearching.
   */
  private boolean browsingAll = false;
  
  /**
   * Index names in configuration order; a name repeated in the configuration appears twice here,
   * while the maps keep only its last entry.
   */
  private List<String> indexNames = new ArrayList<String>();
  
  private Map<String, ConfigEntry> indexConfigs = new Hashtable<String, ConfigEntry>();
  
  /**
   * Per index, field definitions keyed by field name in configuration order; every field-name list
   * built below comes from here, so it follows that order.
   */
  private Map<String, Map<String, ConfigField>> fieldsByIndex = new Hashtable<String, Map<String, ConfigField>>();
  
  /**
   * Per index, labels keyed by language code in configuration order, used by getLabel's fallback
   * to the first entry.
   */
  private Map<String, Map<String, ConfigLabel>> labelsByIndex = new Hashtable<String, Map<String, ConfigLabel>>();
  
  private Map<String, SearchEngine> engines = new Hashtable<String, SearchEngine>();
  
  /**
   * Starts as the configured default, else the first index name; stays null when no configuration
   * was loaded.
   */
  private String currentIndex;
  
  private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
  
  /**
   * Read once at construction; while false, runQuery and browseAll send nothing to the result
   * view, though the search methods still fire their events.
   */
  private boolean searchEnabled = false;
  
  public SearchManager() throws Exception
  {
    // Must run first, since each engine below is only created when its name is in indexNames.
    loadConfiguration();
    
    
    // Any engine creation failure is logged and rethrown, so construction fails rather than
    // yielding a manager with a missing engine.
    if(indexNames.contains("document"))
    {
    try
    {
      this.engines.put("document", new SecondarySearchProxy());      
    }
    catch(Exception ex)
    {
      LOG.error("could not open index", ex);
      throw ex;
    }
    }
    
    if(indexNames.contains("chapter"))
    {
    try
    {
      this.engines.put("chapter", new PrimarySearchProxy());
    }
    catch(Exception ex)
    {
      LOG.error("could not open index", ex);
      throw ex;
    }
    }

    if(indexNames.contains("article"))
    {
    try
    {
      this.engines.put("article", new SearchResultProvider());
    }
    catch(Exception ex)
    {
      LOG.error("could not open index", ex);
      throw ex;
    }
    }
    
    try
    {
      // The page engine is created whether or not the configuration lists a page index.
      this.engines.put("page", new QuaternarySearchProxy());
    }
    catch(Exception ex)
    {
      LOG.error("could not open index", ex);
      throw ex;
    }
    
    if(indexNames.contains("entity"))
    {
    try
    {
      this.engines.put("entity", new TertiarySearchProxy());
    }
    catch(Exception ex)
    {
      LOG.error("could not open index", ex);
      throw ex;
    }
    }
    
    // Defaults to false, so without this setting no query ever reaches the result view.
    searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false);
  }
  
  /**
   * Collects the names of every performSearch field of the current index, in configuration order.
   * It returns null rather than an empty array when there are none or when no index is current.
   */
  private String[] getSearchFieldNames()
  {
    List<String> names = new ArrayList<String>();
    Map<String, ConfigField> fields = getFields(getCurrentIndex());
    if(fields != null)
    {
      for(ConfigField field : fields.values())
      {
        if(field.performSearch)
        {
          names.add(field.name);
        }
      }
    }
    
    if(names.size() > 0)
    {
      return names.toArray(new String[names.size()]);
    }
    else
    {
      return null;
    }
  }
  
  public void searchAll(String text)
  {
    // Blank input (empty or whitespace only) shows a prompt and fires no event.
    if(text.trim().length() == 0)
    {
      DialogHelper.showMessage(Viewer.getMainFrame(), Messages.getString("CSearchPanel.entersearchphrase"), Messages.getString("CSearchPanel.searchtitle"), 0);
      return;
    }
    

    BooleanQuery query = new BooleanQuery();
    query.addQueries(new QueryStringQuery(text, getSearchFieldNames())); 

    // Listeners get the raw text before the search runs; SearchToolBar copies it into its field.
    this.fireStateChanged(new TextSearchEvent(this, text, query));
    
    runQuery(query);
  }
  
  /**
   * Like getSearchFieldNames, but keeps only searchable fields whose searchCategory is "text".
   */
  private String[] getTextFieldNames()
  {
    List<String> names = new ArrayList<String>();
    Map<String, ConfigField> fields = getFields(getCurrentIndex());
    if(fields != null)
    {
      for(ConfigField field : fields.values())
      {
        if(field.performSearch && field.searchCategory.equals("text"))
        {
          names.add(field.name);
        }
      }
    }
    
    if(names.size() > 0)
    {
      return names.toArray(new String[names.size()]);
    }
    else
    {
      return null;
    }
  }
  
  public void searchText(String text)
  {
    if(text.trim().length() == 0)
    {
      DialogHelper.showMessage(Viewer.getMainFrame(), Messages.getString("CSearchPanel.entersearchphrase"), Messages.getString("CSearchPanel.searchtitle"), 0);
      return;
    }
    

    BooleanQuery query = new BooleanQuery();
    query.addQueries(new QueryStringQuery(text, getTextFieldNames())); 

    this.fireStateChanged(new TextSearchEvent(this, text, query));
    
    runQuery(query);
  }
  
  /**
   * Like getSearchFieldNames, but keeps only searchable fields whose searchCategory is "metadata".
   */
  private String[] getMetadataFieldNames()
  {
    List<String> names = new ArrayList<String>();
    Map<String, ConfigField> fields = getFields(getCurrentIndex());
    if(fields != null)
    {
      for(ConfigField field : fields.values())
      {
        if(field.performSearch && field.searchCategory.equals("metadata"))
        {
          names.add(field.name);
        }
      }
    }
    
    if(names.size() > 0)
    {
      return names.toArray(new String[names.size()]);
    }
    else
    {
      return null;
    }
  }

  
  public void searchMetadata(final String text)
  {
    if(text.trim().length() == 0)
    {
      DialogHelper.showMessage(Viewer.getMainFrame(), Messages.getString("CSearchPanel.entersearchphrase"), Messages.getString("CSearchPanel.searchtitle"), 0);
      return;
    }
    

    BooleanQuery query = new BooleanQuery();
    query.addQueries(new QueryStringQuery(text, getMetadataFieldNames())); 

    this.fireStateChanged(new TextSearchEvent(this, text, query));
    
    runQuery(query);
  }
  
  public void execute(BooleanQuery query)
  {
    // A QueryEvent carries no text, so SearchToolBar clears its field instead of showing a phrase.
    this.fireStateChanged(new QueryEvent(this, query));
    runQuery(query);
  }
  
  public void runQuery(BooleanQuery query)
  {
    // Cleared first so a real query ends browse-all mode and the result list shows relevance
    // again.
    setBrowsingAll(false);
    
    if(searchEnabled)
    {
      try
      {
        // A query with no clauses gets the same prompt as blank text.
        if(query.size() != 0)
        {
          // Hits are capped by a setting, 200000 when unset.
          Viewer.getResultView().search(query, Settings.getInteger("el.viewer.search.maxresultcount", 200000));
          Viewer.setViewMode(ViewMode.RESULT);
        }
        else
        {
          DialogHelper.showMessage(Viewer.getMainFrame(), Messages.getString("CSearchPanel.entersearchphrase"), Messages.getString("CSearchPanel.searchtitle"), 0);
        }
      }
      catch(SearchException ex)
      {
        // Search failures get a logged generic message; any other exception goes to the viewer's
        // error display.
        LOG.error("search operation failed", ex);
        DialogHelper.showMessage(Viewer.getMainFrame(), Messages.getString("CSearchPanel.erroroccurred"), Messages.getString("CSearchPanel.searchtitle"), 0);
      }
      catch (Exception e)
      {
        Viewer.showError(e);
      }
    }
  }
  
  public void browseAll()
  {
    BooleanQuery query = new BooleanQuery(new MatchAllQuery()); 
    // Fired before the flag is set and regardless of searchEnabled.
    fireStateChanged(new ShowAllEvent(this, query));
    
  	// Set even when searching is disabled, so isSearching reports browse-all mode as soon as
  	// browseAll has been called.
  	setBrowsingAll(true);
    if(searchEnabled)
    {
      try
      {
        Viewer.getResultView().search(query, Settings.getInteger("el.viewer.search.maxresultcount", 200000));
        Viewer.setViewMode(ViewMode.RESULT);
      }
      catch(SearchException ex)
      {
        LOG.error("search operation failed", ex);
        DialogHelper.showMessage(Viewer.getMainFrame(), Messages.getString("CSearchPanel.erroroccurred"), Messages.getString("CSearchPanel.searchtitle"), 0);
      }
      catch (Exception e)
      {
        Viewer.showError(e);
      }
    }
  }
  
  private void setBrowsingAll(boolean value)
  {
    this.browsingAll  = value;
  }
  
  public boolean isSearching()
  {
    return browsingAll;
  }
  
  public void setCurrentIndex(String index)
  {
    this.currentIndex = index;
    // A plain ChangeEvent, not a SearchEvent, so SearchToolBar leaves its field alone; the name is
    // not checked against indexNames.
    fireStateChanged(new ChangeEvent(this));
  }
  
  public String getCurrentIndex()
  {
    return currentIndex;
  }
  
  public SearchEngine getCurrentEngine()
  {
    // Null when no index is current or when no engine was created for it.
    return getEngine(currentIndex);
  }
  
  public SearchEngine getEngine(String index)
  {
    // no index configured: Hashtable does not take null keys
    return index == null ? null : engines.get(index);
  }
  
  public List<String> getIndexNames()
  {
    return indexNames;
  }
  
  public ConfigEntry getIndexConfig(String index)
  {
    return index == null ? null : indexConfigs.get(index);
  }
  
  public Map<String, ConfigField> getFields(String index)
  {
    return index == null ? null : fieldsByIndex.get(index);
  }
  
  /**
   * Lookup order is exact language, then the first label in configuration order, then a made-up
   * English label reading "unknown". For example, with labels for de then fr and a request for en,
   * the de label is returned.
   */
  public ConfigLabel getLabel(String index, String lang)
  {
    Map<String, ConfigLabel> labels = index == null ? null : labelsByIndex.get(index);
    if(labels == null)
    {
      labels = new LinkedHashMap<String, ConfigLabel>();
    }
    ConfigLabel label = labels.get(lang);
    if(label == null && labels.size() > 0)
    {
      return labels.values().iterator().next();
      
    }
    if(label == null)
    {
      label = new ConfigLabel();
      label.lang = "en";
      label.label  = "unknown";
    }

    return label;
  }

  /**
   * Every error is logged and swallowed. A missing setting makes getBytes throw on null, leaving
   * no indexes and a null current index, and the constructor then creates only the page engine.
   */
  private void loadConfiguration()
  {
    SearchConfiguration configuration = null;

    try
    {
      String xml = (String)Settings.get("el.viewer.search.configuration", null);
      ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
      try
      {
        Unmarshaller unmarshaller = JAXBContext.newInstance(SearchConfiguration.class).createUnmarshaller();
        // DTDs and external entities are not resolved
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        configuration = (SearchConfiguration)unmarshaller.unmarshal(inputFactory.createXMLStreamReader(bais));
    }
    finally
    {
        // Runs whether unmarshalling succeeds or throws.
        StreamUtil.closeInputStream(bais);
    }

      if(configuration != null)
      {
        for(ConfigEntry config : configuration.configs)
        {
          indexNames.add(config.name);
          indexConfigs.put(config.name, config);
          
          Map<String, ConfigLabel> labels = new LinkedHashMap<String, ConfigLabel>();
          for(ConfigLabel label : config.labels)
          {
            // A later label with the same language replaces the earlier one but keeps the earlier
            // one's position.
            labels.put(label.lang, label);
          }
          labelsByIndex.put(config.name, labels);
          
          
          Map<String, ConfigField> fields = new LinkedHashMap<String, ConfigField>();
          for(ConfigField field : config.fields)
          {
            fields.put(field.name, field);
          }
          fieldsByIndex.put(config.name, fields);
        }
        
        // Taken as given, without checking that it names a loaded index.
        currentIndex = configuration.defaultConfig;
        if(currentIndex == null && indexNames.size() > 0)
        {
          currentIndex = indexNames.get(0);
        }
      }
    }
    catch(Exception ex)
    {
      LOG.error("", ex);
    }
  }
  
  @Override
  public void addChangeListener(ChangeListener listener) 
  {
    this.listeners.add(listener);
    
  }
  
  /**
   * Calls each listener synchronously on the calling thread, in registration order.
   */
  private void fireStateChanged(ChangeEvent event)
  {
    for(ChangeListener listener : listeners)
    {
      listener.stateChanged(event); 
    }
  }
}
