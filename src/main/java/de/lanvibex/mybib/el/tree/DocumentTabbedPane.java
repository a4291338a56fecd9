/*
 * Shows a document's page and article tree in a themed scroll pane and ties tree selection to the
 * viewer. setDocumentId must run before a tree exists; it builds a new model and JTree, wires
 * mouse, selection and expansion listeners, and selects the first page. Selecting a page or
 * article node opens it in the viewer and adds its block boxes as annotations, and a right click
 * offers a page or article popup for the selected node. The controlling set holds threads running
 * setDocumentId, whose selection events are ignored.
 */
package de.lanvibex.mybib.el.tree;

import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.popup.ArticlePopupMenu;
import de.lanvibex.mybib.el.popup.PagePopupMenu;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.cache.RepositoryCache;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ScrollPane mit Seiten- und Artikel-Baum eines Dokuments.
 */
public class DocumentTabbedPane extends JScrollPane {

  private static final long serialVersionUID = 1L;

  private static final Log LOG = LogFactory.getLog(DocumentTabbedPane.class);

  private JTree                 treeView;

  DocumentNode          docNode;

  private List<PageId>          pageIds;

  Map<PageId, Integer>  m_pageNumbers = new HashMap<PageId, Integer>();

  private DocumentTreeModel model     = null;

  public static Color HIGHLIGHT_COLOR1     = new Color(0.8f, 0.0f, 0.0f, 0.2f);
  public static Color HIGHLIGHT_COLOR2     = new Color(0.0f, 0.8f, 0.0f, 0.2f);
  public static Color HIGHLIGHT_COLOR3     = new Color(0.0f, 0.0f, 0.8f, 0.2f);
  public static Color HIGHLIGHT_COLOR4     = new Color(0.8f, 0.8f, 0.0f, 0.2f);
  public static Color HIGHLIGHT_COLOR5     = new Color(0.8f, 0.0f, 0.8f, 0.2f);
  public static Color HIGHLIGHT_COLOR6     = new Color(0.0f, 0.8f, 0.8f, 0.2f);

  public static Color [] HIGHLIGHT_COLORS  = { DocumentTabbedPane.HIGHLIGHT_COLOR1, DocumentTabbedPane.HIGHLIGHT_COLOR2, DocumentTabbedPane.HIGHLIGHT_COLOR3, DocumentTabbedPane.HIGHLIGHT_COLOR4, DocumentTabbedPane.HIGHLIGHT_COLOR5, DocumentTabbedPane.HIGHLIGHT_COLOR6 };

  /**
   * The initial select(0) fires its selection event on the calling thread, which is in this set,
   * so rebuilding the tree does not open a page in the viewer.
   */
  private Set<Thread> controlling = new HashSet<Thread>();
  
  public DocumentTabbedPane(DocumentPanel panel) {
    JScrollBar horBar = new JScrollBar(JScrollBar.HORIZONTAL);
    horBar.setUI(Viewer.getTheme().getScrollBarUI());
    setHorizontalScrollBar(horBar);

    JScrollBar vertBar = new JScrollBar(JScrollBar.VERTICAL);
    vertBar.setUI(Viewer.getTheme().getScrollBarUI());
    setVerticalScrollBar(vertBar);

    setOpaque(true);
    setPreferredSize(new Dimension(240, 200));
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    getVerticalScrollBar().setUnitIncrement(17);

    // Resizing sets the tree as the viewport view again; before any document is set the tree is
    // null and nothing happens.
    addComponentListener(new ComponentAdapter() {
      /**
       * {@inheritDoc}
       */
      public void componentResized(ComponentEvent e) {
        updateGUI();
      }
    });
  }

  /**
   * @return Seiten-Baum.
   */
  public DocumentTreeModel getTreeModel() {
    return model;
  }

  /**
   * Setzt Dokument und Seiten-Liste und baut den Baum neu auf.
   */
  public void setDocumentId(DocumentId documentId, List<PageId> pageIds) {

    // Each call replaces the model and JTree outright; the finally block takes the thread out of
    // controlling even when building fails.
    try {

      controlling.add(Thread.currentThread());
      
      this.pageIds = pageIds;

      docNode = new DocumentNode(documentId);

      // Model hat Wurzel-Knoten
      this.model = new DocumentTreeModel(docNode);

      docNode.refresh();
      
      // Neuen Baum erzeugen 
      treeView = new JTree(model);

      // Wurzelknoten ausblenden
      treeView.setRootVisible(false);
      treeView.setShowsRootHandles(true);
      
      // JTree für grosse Modells optimieren
      treeView.setLargeModel(true);

      // Eigenes Cell-Rendering (wegen Hintergrundfarben)
      final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)treeView.getCellRenderer();
      renderer.setBackgroundSelectionColor(Viewer.getTheme().selectionColor());
      renderer.setTextSelectionColor(Color.WHITE);
      renderer.setBackgroundNonSelectionColor(Color.WHITE);

      // Returns the renderer configured above as its default, so the selection colors survive when
      // this UI is installed, which happens only after a handled selection change.
      final BasicTreeUI basicUI = new BasicTreeUI() {
        protected TreeCellRenderer createDefaultCellRenderer() {
          return renderer;
        }
      };

      // Blattknoten über getAllowsChildren bestimmen
      DefaultTreeModel dmodel = (DefaultTreeModel) treeView.getModel();
      // With this on, DefaultTreeModel treats a node as a leaf only when it does not allow
      // children, so a node whose children are not loaded yet still shows an expand handle.
      dmodel.setAsksAllowsChildren(true);

      // Event Management
      treeView.addMouseListener(new MouseAdapter() {
        /**
         * {@inheritDoc}
         */
        public void mouseClicked(final MouseEvent evt) {

          // Acts only on a right click with exactly one node selected; the menu is built for that
          // selected node, which need not be the one under the pointer.
          try {

            // Nur bei Single-Selection
            if (treeView.getSelectionCount() != 1) {
              return;
            }

            TreePath selectionPath = treeView.getSelectionPath();
            if (selectionPath == null) {
              return;
            }

            final DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();

            // Popup bei Rechts-Klick
            if(evt.getButton() == MouseEvent.BUTTON3) {

              // Seiten-Baum hat Popup-Menü
              if (objectNode instanceof PageNode) {

                final PageNode pageNode = (PageNode)objectNode;

                final PagePopupMenu popup = new PagePopupMenu(pageNode, model, treeView);
                if (popup.getSubElements().length > 0) {
                  popup.show(treeView, evt.getX(), evt.getY());
                }
              }

              // Artikel-Baum hat Popup-Menü
              else
                if (objectNode instanceof ArticleNode) {

                  final ArticleNode articleNode = (ArticleNode)objectNode;

                  final ArticlePopupMenu popup = new ArticlePopupMenu(articleNode, model, treeView);
                  if (popup.getSubElements().length > 0) {
                    popup.show(treeView, evt.getX(), evt.getY());
                  }
                }
            }

          } catch (Exception e) {
            LOG.debug("", e);
          }

          super.mouseClicked(evt);
        }
      });
      
      // Auswahl wird asynchron im AWT-Thread verarbeitet
      treeView.addTreeSelectionListener(new TreeSelectionListener() {

        // Set while a selection is handled, so a run starting during that handling returns at
        // once.
        boolean updating = false; 
        /**
         * {@inheritDoc}
         */
        public void valueChanged(TreeSelectionEvent e) {

          // Other events are handled later on the event dispatch thread, after the selection
          // change itself has finished.
          if ( controlling.contains( Thread.currentThread() ) )
            return;
          
          SwingUtilities.invokeLater(new Runnable() {

            public void run() {

              synchronized(treeView) {
              
                try {
                  
                  if (updating)
                    return;
                  
                  updating = true;
  
                  // The tree is disabled and the wait cursor shown while the viewer opens the
                  // node; the finally block restores both, also on the early return when nothing
                  // is selected.
                  treeView.setEnabled(false);
                  if( treeView.getParent() != null )
                    treeView.getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
  
                  // Ist ein Knoten ausgewählt ?
                  TreePath selectionPath = treeView.getSelectionPath();
                  if (selectionPath == null)
                    return;
  
                  DefaultMutableTreeNode objectNode;
                  objectNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
  
                  // Seite auswählen
                  if (objectNode instanceof PageNode) {
                    PageNode pageNode = (PageNode) objectNode;
                    // The node is refreshed before its page id is read; a node without a page id
                    // changes nothing in the viewer.
                    pageNode.refresh();
                    if (pageNode.getPageId() != null) {
                      Viewer.getDocumentView().getViewer().openPage(pageNode.getPageId());
                      Viewer.getDocumentView().getViewer().gotoPage(pageNode.getPageNr());
                      Viewer.getDocumentView().getViewer().addAnnotationsAndUpdate(pageNode.getBlockBoxes());
                    }
                  }
  
                  // Artikel auswählen
                  else
                    if (objectNode instanceof ArticleNode) {
                      ArticleNode articleNode = (ArticleNode) objectNode;
                      // An article needs both its id and a page id; it is opened at that page, the
                      // viewer moves to its page number and its block boxes are added as
                      // annotations.
                      if (articleNode.getArticleId() != null && articleNode.getPageId() != null) {
                        Viewer.getDocumentView().getViewer().openArticle(articleNode.getArticleId(), articleNode.getPageId());
                        Viewer.getDocumentView().getViewer().gotoPage(articleNode.getPageNr());
                        Viewer.getDocumentView().getViewer().addAnnotationsAndUpdate(articleNode.getBlockBoxes());
                      }
                    }
  
                }
                finally {
                  if( treeView.getParent() != null )
                    treeView.getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                  treeView.setEnabled(true);
                  updating = false; 
                  
                  // updateUI installs the look-and-feel's tree UI, so the custom UI is set right
                  // after it to keep the configured renderer.
                  treeView.updateUI();
                  treeView.setUI(basicUI);
                }
              }
            }
          });
        }
      });
      
      treeView.addTreeWillExpandListener(new WillExpandListener());
      
      // Initial: Ersten Eintrag auswählen
      select(0);

      // Anzeigen
      updateGUI();
    }

    finally {
      controlling.remove(Thread.currentThread());
    }
    
  }

  /**
   * Hängt den Baum in die ScrollPane ein.
   */
  public void updateGUI() {

    if (treeView == null) 
        return;

    setViewportView(treeView);

  }

  /**
   * Wählt Baum-Element aus, das zu Seite gehört.
   */
  public void select(int index) {
    
    try {
  
      PageId pageId = pageIds.get(index);
      
      // When the page has no node yet, getChildCount is called on each node of the page's cached
      // tree path that the model already holds, in path order, for its effect on that node, and
      // the page node is then looked up again.
      if (((DocumentTreeModel) treeView.getModel()).getNode(pageId) == null) {
        for (BaseEntity entity : RepositoryCache.getTreePath(pageId)) {
          MutableTreeNode node = ((DocumentTreeModel) treeView.getModel()).getNode(entity);
          if (node != null)
            node.getChildCount();
        }
      }
      
      MutableTreeNode node = ((DocumentTreeModel) treeView.getModel()).getNode(pageId);
      if (node != null) {
        TreePath p = new TreePath(((DefaultMutableTreeNode)node).getPath());
        // isDescendant is true when the selection is this path or lies below it, so the selection
        // only moves when it is elsewhere: with an article under page 3 selected, selecting page 3
        // keeps the article, while a null selection always moves.
        if (!p.isDescendant(treeView.getSelectionPath())) {
          treeView.scrollPathToVisible(p);
          treeView.setSelectionPath(p);
        }
      }
      
      // Selektiere Wurzel-Knoten
      else {
        // A page without a node falls back to the hidden root, with the same check before moving
        // the selection.
        TreePath p = new TreePath(docNode.getPath());
        if (!p.isDescendant(treeView.getSelectionPath())) {
          treeView.scrollPathToVisible(p);
          treeView.setSelectionPath(p);
        }
      }
      
    }
    catch(Exception e) {
      LOG.error("", e);
    }
  }

  class WillExpandListener implements TreeWillExpandListener {
    
    public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
      // expand runs before the tree shows the node's children, so children it adds appear in the
      // same expansion.
      Object last = evt.getPath().getLastPathComponent();
      if( last instanceof Expandable ) {
        ((Expandable)last).expand();
      }
      // Aufklappen wird nie verhindert
      if (0 != 0) {
        throw new ExpandVetoException(evt);
      }
    }

    public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
    }
  }

}
