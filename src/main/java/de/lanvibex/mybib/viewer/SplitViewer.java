/*
 * Places NavigationTabs on the left and an ImageViewerPanel on the right in a horizontal split
 * pane, and coordinates opening documents in both halves. Each open method first requires
 * DOCUMENT_READ permission to be ALLOW. It then locks the requested document with the host service
 * and, when the document differs from the stored one, unlocks the old one, clears its cached
 * permissions and stores the new id. Only after that does it load the viewer and the navigation
 * tabs. The class also listens to the viewer's search panel and forwards query changes to the
 * navigation tabs.
 */
package de.lanvibex.mybib.viewer;

import com.jgoodies.looks.plastic.PlasticSplitPaneUI;

import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.access.ObjectAccessRejectedException;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.locator.InvalidSessionException;
import de.lanvibex.mybib.el.remote.UnknownServiceException;
import de.lanvibex.mybib.el.resultlist.SearchService;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.pageview.ImageViewerPanel;

import java.awt.Color;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplitViewer implements ChangeListener
{
  private static final Log LOG = LogFactory.getLog(SplitViewer.class);
  private javax.swing.JSplitPane splitPane;
  ImageViewerPanel viewer=null;
  NavigationTabs navigation=null;
  
  /**
   * The document most recently opened through one of the open methods; the unlock and permission
   * clearing act on this id.
   */
  private DocumentId documentId=null;
  
  
  public SplitViewer() throws Exception
  {
    this.viewer=new ImageViewerPanel();
    this.navigation=new NavigationTabs();

    // The navigation panel is the left component and the page viewer the right one.
    splitPane=new javax.swing.JSplitPane(JSplitPane.HORIZONTAL_SPLIT,navigation.getPanel(),this.viewer.getPanel());
    ((PlasticSplitPaneUI)splitPane.getUI()).getDivider().setBorder(null);
    
    splitPane.setDividerSize(10);
    splitPane.setOpaque(false);
    splitPane.setContinuousLayout(true);
    splitPane.setBackground(Color.WHITE);
    splitPane.setBorder(null);

    // Registers for search events, which stateChanged turns into query updates on the navigation
    // tabs.
    Viewer.getInstance().getSearchPanel().addChangeListener(this);
  }
  
  
  public void showPage(final PageId pageId) throws ObjectAccessException, Exception
  {
    // Opens the page in the viewer's current document without permission checks or locking, then
    // moves focus to the view.
    getViewer().openPage(pageId);
    getViewer().focusView();
  }
  
  
  public void openDocument(final DocumentId documentId) throws ObjectAccessException, InvalidSessionException, Exception
  {
    // The permission check comes before any locking. If the action is anything other than ALLOW,
    // an exception carrying the document id is thrown and the stored state is left unchanged.
    if (RestrictedAccessManager.checkDocumentAccess(documentId,PermissionRegistry.DOCUMENT_READ) != PermissionAction.ALLOW) 
    { 
      throw new ObjectAccessRejectedException(Messages.getString("CDocumentPanel.nopermissiontoaccessthedocument"),documentId);
    }
    
    // The lock is taken before the comparison, so reopening the same document locks it again
    // without any unlock.
    Viewer.getInstance().getHostService().lockObject(documentId);

    if (documentId.equals(this.documentId) == false)
    {
      // release the previously shown document
      Viewer.getInstance().getHostService().unlockObject(this.documentId);
      RestrictedAccessManager.clearPermissions(this.documentId);
      
      this.documentId=documentId;
    }
    
    // Here the viewer opens first, and the navigation tabs are rebuilt afterwards.
    getViewer().openDocument(documentId);
    getNavigation().loadDocument(documentId);
  }
  
  
  public void openPage(final DocumentId documentId, final PageId pageId) throws ObjectAccessException, InvalidSessionException, UnknownServiceException, Exception
  {
    if (RestrictedAccessManager.checkDocumentAccess(documentId,PermissionRegistry.DOCUMENT_READ) != PermissionAction.ALLOW) 
    { 
      throw new ObjectAccessRejectedException(Messages.getString("CDocumentPanel.nopermissiontoaccessthedocument"),documentId);
    }
    
    Viewer.getInstance().getHostService().lockObject(documentId);

    if (documentId.equals(this.documentId) == false)
    {
      // release the previously shown document
      Viewer.getInstance().getHostService().unlockObject(this.documentId);
      RestrictedAccessManager.clearPermissions(this.documentId);
      
      this.documentId=documentId;
    }
    
    // The tabs are rebuilt before the page opens, so the select call below reaches the new
    // document's navigators. With current page 5, select receives index 4.
    getNavigation().loadDocument(documentId);
    getViewer().openPage(pageId,documentId);
    // the tabs show the page opened, not the first one
    select(getViewer().getCurrentPage() - 1);
  }
  
  
  public void openPageWithOptions(final DocumentId documentId, final ArticleId articleId, final PageId pageId) throws ObjectAccessException, InvalidSessionException, Exception
  {
    if (RestrictedAccessManager.checkDocumentAccess(documentId,PermissionRegistry.DOCUMENT_READ) != PermissionAction.ALLOW) 
    { 
      throw new ObjectAccessRejectedException(Messages.getString("CDocumentPanel.nopermissiontoaccessthedocument"),documentId);
    }
    
    Viewer.getInstance().getHostService().lockObject(documentId);

    if (documentId.equals(this.documentId) == false)
    {
      // release the previously shown document
      Viewer.getInstance().getHostService().unlockObject(this.documentId);
      RestrictedAccessManager.clearPermissions(this.documentId);
      
      this.documentId=documentId;
    }
    
    getNavigation().loadDocument(documentId);
    // Opens at the given article and page. Unlike openPage, it does not select a page in the tabs
    // afterwards.
    getViewer().openArticle(articleId,pageId);
  }
  
  
  public void clear()
  {
    // Empties the thumbnail panel and drops the cached permissions of the current document. The
    // stored id and its lock are kept.
    getNavigation().clear();
    
    RestrictedAccessManager.clearPermissions(this.documentId);
  }
  
  
  public JSplitPane getSplitPane()
  {
    return splitPane;
  }

  
  public ImageViewerPanel getViewer()
  {
    return viewer;
  }
  
  
  public NavigationTabs getNavigation()
  {
    return navigation;
  }

  
  public DocumentId getDocumentId()
  {
    return documentId;
  }

  
  public void select(int index)
  {
    navigation.selectPage(index);
  }
  
  
  /**
   * Shows the highlights (search hits, articles, entities) of the pages the viewer shows.
   */
  public void refreshHighlights()
  {
    try
    {
      // the boxes of all pages of the document, so that a page turned to later shows its hits too
      viewer.addAnnotationsAndUpdate(navigation.getBlockBoxes(RepositoryCache.getPageIds(viewer.getDocumentId())));
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
  }
  
  
  public void focusViewer()
  {
    // Repaints the current page view and then asks for keyboard focus in its window.
    getViewer().getCurrentView().getPanel().repaint();
    getViewer().getCurrentView().getPanel().requestFocusInWindow();
  }
  
  
  public List<ChapterInfo> getChapterInfos()
  {
    return navigation.getChapterInfos();
  }
  
  
  public List<PageId> getDocumentPageIds()
  {
    return navigation.getDocumentPageIds();
  }

  
  @Override
  public void stateChanged(ChangeEvent event)
  {
    // A TextSearchEvent passes its query string on; any other SearchService.SearchEvent sets an
    // empty query. All other change events are ignored.
    if (event instanceof SearchService.TextSearchEvent)
    {
      navigation.setQuery(((SearchService.TextSearchEvent)event).getQueryString());
    }
    else if (event instanceof SearchService.SearchEvent)
    {
      navigation.setQuery("");
    }
  }
}
