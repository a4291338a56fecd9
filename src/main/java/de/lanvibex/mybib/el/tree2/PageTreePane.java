/*
 * Shows a document's chapter and page tree in a themed scroll pane. setDocumentId builds a new
 * model and JTree for each document and installs mouse, selection and will-expand listeners. It
 * then selects the first page and puts the tree into the viewport. A user selection of a page
 * opens it in the viewer, and a chapter selection descends to its first page; a right-click shows
 * a page or chapter popup. setDocumentId and select register the calling thread in controlling
 * while they change the selection, so those changes do not drive the viewer. select reads pageIds
 * and treeView, so setDocumentId must have run first.
 */
package de.lanvibex.mybib.el.tree2;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.popup2.ChapterPopupMenu;
import de.lanvibex.mybib.el.popup2.PagePopupMenu;
import de.lanvibex.mybib.repository.BaseEntity;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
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

public class PageTreePane extends JScrollPane {

    private static final Log LOG = LogFactory.getLog( PageTreePane.class );
    
    private static final long serialVersionUID = 1L;

    /**
     * Null until setDocumentId runs; until then updateGUI leaves the viewport unchanged.
     */
    private JTree treeView;
    
    private DocumentNode docNode;
    
    /**
     * The document's pages in order; select indexes it with a zero-based page number.
     */
    private List<PageId> pageIds;
    
    private DocumentTreeModel model = null;
    
    // threads that change the selection themselves; their selection events are ignored
    private Set<Thread> controlling = new HashSet<Thread>();

    /**
     * Scroll bars get the theme's UI. Every resize calls updateGUI, which re-sets the current tree
     * as the viewport view.
     */
    public PageTreePane(final TreeTabs tabs)  {
        super();

        JScrollBar hBar = new JScrollBar(JScrollBar.HORIZONTAL);
        hBar.setUI(Viewer.getTheme().getScrollBarUI());
        setHorizontalScrollBar(hBar);
        JScrollBar vBar = new JScrollBar(JScrollBar.VERTICAL);
        vBar.setUI(Viewer.getTheme().getScrollBarUI());
        setVerticalScrollBar(vBar);

        setOpaque(true);
        setPreferredSize(new Dimension(240, 200));
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        getVerticalScrollBar().setUnitIncrement(17);
        
        addComponentListener(new ComponentAdapter() {
        	public void componentResized(ComponentEvent e) {
        		updateGUI();
        	}
        });

    }    

    public DocumentTreeModel getTreeModel() {
    	return model;
    }
            
    /**
     * Synchronized on the pane, the same lock as setDocumentId and select, so the viewport is
     * never swapped while a tree is being built or selected.
     */
    public synchronized void updateGUI() {
    	if ( treeView != null ) {
    		this.setViewportView(treeView);
    	}
    } 
    
	@SuppressWarnings("serial")
	public synchronized void setDocumentId(DocumentId documentId, List<PageId> pageIds) {
        
		try {
			
    		// Registered before any selection change, so the select(0) below is ignored by the
    		// selection listener. The finally block removes the thread even if building fails.
    		controlling.add(Thread.currentThread());
			
			this.pageIds = pageIds;
			
			docNode = new DocumentNode(documentId);
			model = new DocumentTreeModel(docNode);
			docNode.refresh();
			treeView = new JTree(model);
			treeView.setRootVisible(false);
			treeView.setShowsRootHandles(true);
			treeView.setLargeModel(true);
			
            
            // The cast assumes the JTree's default renderer is a DefaultTreeCellRenderer. treeUi
            // returns this same themed renderer, so reinstalling treeUi after each selection keeps
            // the selection colours.
            final DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer)treeView.getCellRenderer();
            cellRenderer.setBackgroundSelectionColor(Viewer.getTheme().selectionColor());
            cellRenderer.setTextSelectionColor(Color.WHITE);
            cellRenderer.setBackgroundNonSelectionColor(Color.WHITE);
            
            BasicTreeUI treeUi = new BasicTreeUI() {
                    @Override
                    protected TreeCellRenderer createDefaultCellRenderer() {
                            return cellRenderer;
                    }
            };

			((DefaultTreeModel)treeView.getModel()).setAsksAllowsChildren(true);
            treeView.addMouseListener(new MouseAdapter() {
	                public void mouseClicked(MouseEvent e) {	             
	                	try {
	                		// Acts only with exactly one row selected, and the popup is built for
	                		// the selected node, not for the row under the pointer.
	                		if ( treeView.getSelectionCount() == 1 ) {
	    	                	TreePath selectedTreePath = treeView.getSelectionPath();
	    	                	if ( selectedTreePath == null ) {
	    	                		return;
	    	                	}
	    	                	DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectedTreePath.getLastPathComponent();
		                        if ( e.getButton() == MouseEvent.BUTTON3 ) {
		                        	if (selectedNode instanceof PageNode) {
			        	                final PageNode pageNode = (PageNode)selectedNode;	
			                            PagePopupMenu popup = new PagePopupMenu(pageNode, model, treeView);
			                            // Popups are shown only if they have at least one item,
			                            // since every item depends on a setting.
			                            if ( popup.getSubElements().length > 0 ) {
			                            	popup.show(treeView, e.getX(), e.getY());
			                            }
		                        	} else if (selectedNode instanceof ChapterNode) {
			        	                final ChapterNode chapterNode = (ChapterNode)selectedNode;	
			        	                chapterNode.refresh();
			                            ChapterPopupMenu popup = new ChapterPopupMenu(chapterNode, model, treeView);
			                            
			                            if ( popup.getSubElements().length > 0 ) {
			                            	popup.show(treeView, e.getX(), e.getY());
			                            }
		                        	}
		                        }		
	                		}
	                	} catch (Exception ex) {
	                		// Errors while building or showing a popup are logged at debug level
	                		// only.
	                		LOG.debug("", ex);
	                	}
	                	super.mouseClicked(e);
	                }
	            });
            
            treeView.addTreeSelectionListener(new TreeSelectionListener() {
            	
            	// Per-listener flag that stops a nested run on the event thread while one is in
            	// progress; each run clears it in finally.
            	boolean processing = false;

                public void valueChanged(TreeSelectionEvent e) {       
                	
                	// The check uses the thread that fires the event, which for setSelectionPath
                	// is the thread calling select or setDocumentId.
                	if ( controlling.contains(Thread.currentThread()) ) {
                		return;
                	}

                	// Work is deferred to the event thread, so it reads the selection current when
                	// it runs rather than at event time.
                	SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							
							synchronized(treeView) {
								
								try {
									if ( processing ) {
										return;
									}
									
		                            processing = true;
	                                // The tree is disabled and shows a wait cursor while the page
	                                // loads. The finally block restores both, including on the
	                                // early return below.
	                                treeView.setEnabled(false);
	                       	        if ( treeView.getParent() != null ) {
	                    	        	treeView.getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
	                                }
	                                
				                	TreePath selectedTreePath = treeView.getSelectionPath();
				                	if ( selectedTreePath == null ) {
				                		return;
				                	}
	                            
				                	DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectedTreePath.getLastPathComponent();
				                    if (selectedNode instanceof PageNode) {
					        	                final PageNode pageNode = (PageNode)selectedNode;
					                        	Viewer.getDocumentView().getViewer().openPage(pageNode.getPageId());
						                        Viewer.getDocumentView().getViewer().gotoPage(pageNode.getPageNr());
						                        // Block boxes for this one page are fetched from
						                        // navigation and passed to the viewer as
						                        // annotations; the counts of "block" and "hit"
						                        // entries are printed to standard output.
						                        Map boxes = 
						                        	Viewer.getDocumentView().getNavigation().getBlockBoxes(Arrays.asList( pageNode.pageId ));
						                        if ( boxes.get(pageNode.pageId) != null ) {
						                        	if ( ((Map)boxes.get(pageNode.pageId)).get("block") != null ) {
						                               System.out.println("block: " + ((List)((Map)boxes.get(pageNode.pageId)).get("block")).size());
						                        	} else {
						                                System.out.println("block: 0");
						                        	}
						                        	if ( ((Map)boxes.get(pageNode.pageId)).get("hit") != null ) {
						                                System.out.println("hit: " + ((List)((Map)boxes.get(pageNode.pageId)).get("hit")).size());
						                        	} else {
						                                System.out.println("hit: 0");
						                        	}
						                        } else {
						                           System.out.println("no blocks for page");
						                        }
						                        Viewer.getDocumentView().getViewer().addAnnotationsAndUpdate(boxes);
				                    } else if (selectedNode instanceof ChapterNode) {
					        	                final ChapterNode chapterNode = (ChapterNode)selectedNode;	
					        	                chapterNode.expand();
					        	                
					                            // descend through nested chapters to the first page
					                            Object node = chapterNode;
					                            // Each chapter is refreshed before its first child
					                            // is taken. For chapter A, whose first child is
					                            // chapter B, whose first child is a page, the loop
					                            // stops on the page and that page opens. A chapter
					                            // with no children ends the loop on itself, and
					                            // nothing opens.
					                            while ( node instanceof ChapterNode ) {
					                            	ChapterNode chapter = (ChapterNode)node;
					                            	chapter.refresh();
					                        	    if ( chapter.getChildCount() == 0) {
					                        	    	break;
					                        	    }
					                            	node = treeView.getModel().getChild(node, 0);
					                            }
						        	            
					                            if ( node instanceof PageNode ) {
					                            	PageNode pageNode = (PageNode)node;
						                        	Viewer.getDocumentView().getViewer().openPage(pageNode.getPageId());
							                        Viewer.getDocumentView().getViewer().gotoPage(pageNode.getPageNr());
					                            }
		                        	}
								} finally {
		                    	    if ( treeView.getParent() != null ) {
		                    	    	treeView.getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	                                }
		                            treeView.setEnabled(true);
		                            processing = false;
	                                // updateUI installs the look-and-feel UI; setUI(treeUi) then
	                                // puts back the UI that uses the themed renderer.
	                                treeView.updateUI();
	                                treeView.setUI(treeUi);
								}
							}
						}
					});
                }
            });
            
           // The will-expand listener loads a node's children just before Swing shows them.
           treeView.addTreeWillExpandListener(new ExpandListener()); 
           
           // Runs while this thread is registered, so selecting the first page does not navigate
           // the viewer. With an empty page list, get throws inside select and the error is only
           // logged.
           select(0);

           updateGUI();
           
		} finally {
    		controlling.remove(Thread.currentThread());
		}
	}

	/**
	 * pageNr is zero-based: select(0) selects the document's first page.
	 */
	public synchronized void select(int pageNr) {
		try {
    		controlling.add(Thread.currentThread());
    		
    		PageId pageId = pageIds.get(pageNr);
    		// If the page node is not loaded yet, each Expandable node on the path RepositoryCache
    		// returns for the page is refreshed, so the lazily built parents create the page's
    		// node.
    		if ( ((DocumentTreeModel)treeView.getModel()).getNode(pageId) == null ) {
    			for (BaseEntity baseEntity : RepositoryCache.getTreePath(pageId) ) {
                	MutableTreeNode node = ((DocumentTreeModel)treeView.getModel()).getNode(baseEntity);
                	if ( node instanceof Expandable ) {
                		((Expandable)node).refresh();
                	}
    			}
    		}
    		MutableTreeNode node = ((DocumentTreeModel)treeView.getModel()).getNode(pageId);
    		if ( node != null ) {
            	final TreePath selectedTreePath = new TreePath(((DefaultMutableTreeNode)node).getPath());
            	treeView.scrollPathToVisible(selectedTreePath);
            	treeView.setSelectionPath(selectedTreePath);
    		} else {
            	// If the page's node still cannot be found, the document root is selected instead.
            	final TreePath selectedTreePath = new TreePath(docNode.getPath());
            	treeView.setSelectionPath(selectedTreePath);
    		}
    		
    	} catch(Exception e) {
    		LOG.error("", e);
    	} finally {
    		controlling.remove(Thread.currentThread());
    	}
	}
	
    /**
     * Calls expand on Expandable nodes before Swing expands them, so their children exist when the
     * rows are laid out.
     */
    class ExpandListener implements TreeWillExpandListener {
        public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {            
            Object expanObject = e.getPath().getLastPathComponent();          
            if(expanObject instanceof Expandable) {
            	
                Expandable expandable = (Expandable)expanObject;
                
                expandable.expand();
            }
            if(false) {
               throw new ExpandVetoException(e); 
            } 
        }  
        
        /**
         * Collapsing is never vetoed and does nothing extra.
         */
        public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {

        }  
    }


}
