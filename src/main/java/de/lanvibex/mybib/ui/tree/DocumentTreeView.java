/*
 * Shows a document's content as a JTree inside this scroll pane; each call to setDocumentId builds
 * a new root node, model and tree. Selecting a page or highlight node in the tree opens its page
 * in the viewer, goes to its page number and adds its block boxes as annotations, with that work
 * deferred to the event thread. select(pageNr) drives the tree from outside: it makes ancestor
 * nodes load their children until the page node is registered in the model, and it marks the
 * calling thread in a shared set so the selection listener ignores the change it causes. updateGUI
 * puts the current tree into the viewport panel and runs again on every resize.
 */
package de.lanvibex.mybib.ui.tree;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.repository.BaseEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class encapsulating the tree view rendering and all functionality for accessing
 * it for displaying the content of a document.
 */
public class DocumentTreeView extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(DocumentTreeView.class);

	private JTree tree;
	JPanel view = new JPanel();

	DocumentNode docNode;
	
	Map<PageId, Integer> m_pageNumbers = new HashMap<PageId, Integer>();

	private DocumentTreeModel model = null;

	public static Color HIT_COLOR = new Color(1f, 1f, 0f, 0.5f);
	public static Color HIT_BLOCK_COLOR = new Color(0.8f, 0.8f, 0f, 0.1f);
	
	// the threads currently controlling the tree selection; selection events
	// caused by them are ignored by the selection listener
	private Set<Thread> controlling = new HashSet<Thread>();

	/**
	 * Constructor.
	 */
	public DocumentTreeView() {
		super();

		JScrollBar scrollH = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollH.setUI(de.lanvibex.mybib.el.viewer.Viewer.getTheme().getScrollBarUI());
		setHorizontalScrollBar(scrollH);

		JScrollBar scrollV = new JScrollBar(JScrollBar.VERTICAL);
		scrollV.setUI(de.lanvibex.mybib.el.viewer.Viewer.getTheme().getScrollBarUI());
		setVerticalScrollBar(scrollV);

		view.setLayout(new BorderLayout());
		view.setBackground(Color.white);
		// The viewport always shows this panel, and updateGUI swaps the tree inside it, so a new
		// tree from setDocumentId replaces the old one without changing the viewport.
		setViewportView(view);
		setOpaque(true);
		setPreferredSize(new Dimension(240, 200));

		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getVerticalScrollBar().setUnitIncrement(17);
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateGUI();
			};
		});
		
	};
	
	public DocumentTreeModel getTreeModel() {
		return model;
	}

	public JTree getTreeView() {
		return tree;
	}
	
	/**
	 * Must run before select, which reads docNode and tree and would fail on null before the first
	 * call; listeners are attached only to the tree created here.
	 */
	public void setDocumentId(DocumentId documentId, String query) {

		this.docNode = new DocumentNode(documentId, query);
		this.model = new DocumentTreeModel(docNode);

		docNode.setModel(this.model);
		docNode.refresh();
		tree = new JTree(this.model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setLargeModel(true);
		tree.setEditable(true);
		tree.setFocusable(true);
		
		DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tree.getCellRenderer();
		r.setBackgroundSelectionColor(Viewer.getTheme().selectionColor());
		r.setTextSelectionColor(Color.WHITE);
		r.setBackgroundNonSelectionColor(Color.WHITE);

		((DefaultTreeModel) tree.getModel()).setAsksAllowsChildren(true);
		tree.addTreeSelectionListener(new TreeSelectionListener() {

			boolean processing = false;
			
			@Override
			public void valueChanged(final TreeSelectionEvent e) {
				
				// avoid self control
				if (controlling.contains(Thread.currentThread()))
					return;
				
				// The controlling check must happen before this deferral: when the runnable runs,
				// select has already removed its thread from the set.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						synchronized (tree) {
							try {
								if (processing)
									return;
								processing = true;
								// The tree is disabled and the wait cursor shown while the
								// selection is handled; the finally block restores both on every
								// exit, including the early return when nothing is selected.
								tree.setEnabled(false);
								if (tree.getParent() != null)
									tree.getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
								TreePath tp = tree.getSelectionPath();
								if (tp == null)
									return;
								DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
								// Other node types, such as the document node, cause no viewer
								// action; page nodes are refreshed before their id, number and
								// block boxes are read.
								if (node instanceof HighlightNode) {
									HighlightNode highlightNode = (HighlightNode) node;
									
									Viewer.getDocumentView().getViewer().openPage(highlightNode.getPageId());
									Viewer.getDocumentView().getViewer().gotoPage(highlightNode.getPageNr());
									Viewer.getDocumentView().getViewer().addAnnotationsAndUpdate(highlightNode.getBlockBoxes());
								} else if (node instanceof PageNode) {
									PageNode pageNode = (PageNode) node;
									pageNode.refresh();
									Viewer.getDocumentView().getViewer().openPage(pageNode.getPageId());
									Viewer.getDocumentView().getViewer().gotoPage(pageNode.getPageNr());
									Viewer.getDocumentView().getViewer().addAnnotationsAndUpdate(pageNode.getBlockBoxes());
								}
							} finally
							{
								if (tree.getParent() != null)
									tree.getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
								tree.setEnabled(true);
								processing = false;
							}
						}
					}
				});
			}
		});
		// Nodes load their children only when expanded, through the listener below.
		tree.addTreeWillExpandListener(new ExpandListener());
		tree.validate();
		updateGUI();
	}

	public void updateGUI() {
		
		view.removeAll();
		if (tree != null) {
			view.add(tree, BorderLayout.CENTER);
			view.validate();
			tree.validate();
		}
	}

	class ExpandListener implements TreeWillExpandListener {
		@Override
		public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
			// Expandable nodes are told to expand before the tree expands them; expansion is never
			// vetoed here.
			Object node = event.getPath().getLastPathComponent();
			if (node instanceof Expandable)
				((Expandable) node).expand();

			final boolean veto = false;
			if (veto)
				throw new ExpandVetoException(event);
		}

		@Override
		public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		}

	}

	/**
	 * Select the node of the page with the given index, loading the children
	 * of its parent nodes if the page node does not exist yet. The calling
	 * thread is registered as controlling while selecting, so the selection
	 * listener ignores the resulting selection change.
	 * 
	 * @param pageNr The index of the page to select.
	 */
	public synchronized void select(int pageNr) {
		try {
			// An index past the end returns before the thread is registered, e.g. with 3 pages,
			// pageNr 3 does nothing; a negative index throws in get and is logged below.
			if (pageNr >= docNode.getPageIds().size())
				return;
			controlling.add(Thread.currentThread());
			PageId pageId = docNode.getPageIds().get(pageNr);

			// Only nodes inserted through insertNodeInto are registered, so a page whose node was
			// never loaded is not found and its ancestors from the cache are asked for their
			// children.
			if (((DocumentTreeModel) tree.getModel()).getNode(pageId) == null) {
	
				List<BaseEntity> parents = RepositoryCache.getTreePath(pageId);
				for (BaseEntity parentRef : parents) {
					// Ancestors that are not in the model yet are skipped.
					MutableTreeNode node = ((DocumentTreeModel) tree.getModel()).getNode(parentRef);
					if (node != null) {
						// asking for the children makes the node load them
						int x = node.getChildCount();
					}
				}
			}
						
			MutableTreeNode node = ((DocumentTreeModel) tree.getModel()).getNode(pageId);
			if (node != null) {
				TreePath tp = new TreePath(((DefaultMutableTreeNode) node).getPath());
				tree.scrollPathToVisible(tp);
				tree.setSelectionPath(tp);
			} else {
				TreePath tp = new TreePath(docNode.getPath());
				tree.setSelectionPath(tp);
			}
		} catch (Exception e) {
			LOG.error("", e);
		} finally {
			// Runs after both success and a logged exception, so the thread never stays marked and
			// later user selections are not ignored.
			controlling.remove(Thread.currentThread());
		}
	}

}
