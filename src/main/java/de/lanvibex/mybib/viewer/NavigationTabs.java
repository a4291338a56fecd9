/*
 * Holds the navigation side of the viewer as a tabbed panel with up to four optional navigators:
 * thumbnails, chapter tree, articles and search. Each navigator is created only when its Settings
 * flag is true, and a null field means that navigator is disabled. loadDocument rebuilds the tabs
 * for a document and records each tab's message key so that stateChanged can retitle the tabs
 * after a locale change. It then passes the document and page ids to the navigators and starts a
 * background search. The other public methods forward to whichever navigators exist, and the
 * getters return empty collections when the source navigator is absent.
 */
package de.lanvibex.mybib.viewer;

import de.lanvibex.mybib.el.tree.DocumentPanel;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.TabbedPanel;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.ui.tree.SearchPanel;
import de.lanvibex.mybib.el.thumbnail.ThumbnailPanel;
import de.lanvibex.mybib.el.tree2.TreeTabs;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NavigationTabs extends TabbedPanel implements ChangeListener
  {
    private ThumbnailPanel thumbnailPanel;
    private TreeTabs chapterNavigator;
    private DocumentPanel articleNavigator;
    private SearchPanel searchPanel;
  
    /**
     * Entry i is the message key of tab i. loadDocument clears this list together with the tabs
     * and appends a key with each addTab, which keeps the indexes aligned for stateChanged.
     */
    private List<String> tabTitleKeys=new ArrayList<String>();

    
    public NavigationTabs()
    {
      getTabs().setUI(Viewer.getTheme().getTabbedPaneUI());
      getTabs().setFocusable(false);
      getPanel().setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      setPanelBackground(Color.WHITE);

      // The default is FALSE, so a missing setting leaves this navigator disabled and its field
      // null.
      if (Settings.getBoolean("el.viewer.navigation.chapter",Boolean.FALSE) == true)
      {      
        // toc navigation
        this.chapterNavigator=new TreeTabs(getTabs());
      }
      
      if (Settings.getBoolean("el.viewer.navigation.article",Boolean.FALSE) == true)
      {      
        // article navigation
        this.articleNavigator=new DocumentPanel(getTabs());
      }
      
      if (Settings.getBoolean("el.viewer.navigation.thumbnail",Boolean.FALSE) == true)
      {      
        // thumbnail panel
        this.thumbnailPanel=new ThumbnailPanel();
      }
      
      if (Settings.getBoolean("el.viewer.navigation.search",Boolean.FALSE) == true)
      {      
        // search panel
        this.searchPanel=new SearchPanel();
      }

      // Registers for Messages change events. stateChanged treats an event whose source is a
      // Locale as a language switch.
      Messages.addChangeListener(this);
    }
    

    public void clear()
    {
      if (thumbnailPanel != null)
      {
        thumbnailPanel.clear();
      }
    }
    
    public List<ChapterInfo> getChapterInfos()
    {
      if (chapterNavigator != null)
      {
        return chapterNavigator.getChapterInfos();
      }
      else
      {
        // Returns a fresh empty list when chapter navigation is disabled, so callers never receive
        // null from this branch.
        return new ArrayList<ChapterInfo>();
      }
    }
    
    
    public List<PageId> getDocumentPageIds()
    {
      if (chapterNavigator != null)
      {
        return chapterNavigator.getDocumentPageIds();
      }
      else
      {
        return new ArrayList<PageId>();
      }
    }
    
    
    private void updateThumbnails(DocumentId documentId, List<PageId> pageIds)
    {
      if (thumbnailPanel != null)
      {
        thumbnailPanel.setPageIds(documentId, pageIds);
      }
    }
    
    
    private void setDocumentId(DocumentId documentId, List<PageId> pageIds)
    {
      if (chapterNavigator != null)
      {
        chapterNavigator.setDocumentId(documentId,pageIds);
      }
      
      if (articleNavigator != null)
      {
        articleNavigator.setDocumentId(documentId,pageIds);
      }
      
      if (searchPanel != null)
      {
        // The search panel receives null instead of the page list that the chapter and article
        // navigators get.
        searchPanel.setDocumentId(documentId, null);
      }
    }
    
    
    /**
     * Passes the same index unchanged to each enabled navigator. SplitViewer calls this with the
     * viewer's current page minus one.
     */
    public void selectPage(int index)
    {
      if (thumbnailPanel != null)
      {
        thumbnailPanel.selectPage(index);
      }

      if (chapterNavigator != null)
      {
        chapterNavigator.selectTab(index);
      }
      
      if (articleNavigator != null)
      {
        articleNavigator.selectTab(index);
      }
      
      if (searchPanel != null)
      {
        searchPanel.selectResult(index);
      }
    }

    
    @Override
    public void stateChanged(ChangeEvent e)
    {
      // Only a Locale source triggers retitling, and each tab gets the translation of the key
      // stored at its index.
      if (e.getSource() instanceof Locale)
      {
        // locale changed
        for(int i=0; i < tabTitleKeys.size(); i++)
        {
          getTabs().setTitleAt(i,Messages.getString(tabTitleKeys.get(i)));
        }
      }
    }

    
    public void loadDocument(DocumentId documentId) throws Exception
    {
      // Tabs and keys are cleared together, so the next document starts with an empty, aligned
      // pair of lists.
      getTabs().removeAll();
      tabTitleKeys.clear();
      
      if (thumbnailPanel != null)
      {
        getTabs().addTab(Messages.getString("CViewer.preview"),thumbnailPanel.getPanel());
        tabTitleKeys.add("CViewer.preview");
      }
      
      // The chapter tab is added only when the cache holds at least one chapter for this document.
      // setDocumentId still passes the document to the navigator when the tab stays hidden. The
      // article tab below follows the same rule.
      if (chapterNavigator != null && RepositoryCache.getChapterInfos(documentId).size() > 0)
      {
        getTabs().addTab(Messages.getString("CViewer.chapter"),chapterNavigator.getView());
        tabTitleKeys.add("CViewer.chapter");
      }
      
      if (articleNavigator != null && RepositoryCache.getArticleInfos(documentId).size() > 0)
      {
        getTabs().addTab(Messages.getString("CBrowsePanel.article"),articleNavigator.getView());
        tabTitleKeys.add("CBrowsePanel.article");
      }
      
      if (searchPanel != null)
      {
        getTabs().addTab(Messages.getString("CBrowsePanel.search"),searchPanel.getPanel());
        tabTitleKeys.add("CBrowsePanel.search");
      }
      
      // The page ids are fetched once and shared by the navigators and the thumbnail panel.
      List<PageId> pageIds=RepositoryCache.getPageIds(documentId);
      setDocumentId(documentId,pageIds);
      
      updateThumbnails(documentId,pageIds);
      
      // The background search starts only after setDocumentId, so it runs against the newly loaded
      // document.
      if (searchPanel != null)
      {
        searchPanel.searchInBackground();
      }
    }
    
    
    public void setQuery(String queryString)
    {
      if (this.searchPanel != null)
      {
        searchPanel.setQuery(queryString);
      }
    }
    
    
    public Map<PageId,Map<String,List<TextBlock>>> getBlockBoxes(Collection<PageId> pageIds)
    {
      if (searchPanel != null)
      {
        return searchPanel.getBlockBoxes(pageIds);
      }
      else
      {
        // Returns an empty map when search is disabled, so there are no highlight boxes to add.
        return new Hashtable<PageId,Map<String,List<TextBlock>>>();
      }
    }
  }
