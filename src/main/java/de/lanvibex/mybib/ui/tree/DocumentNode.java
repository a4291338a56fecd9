/*
 * Builds the tree branch for one document: a node that, on a background thread, loads the
 * document's page ids in sorted order and, when a text query was given, runs a page search within
 * this document and adds one PageNode per hit page. Page nodes are inserted on the Swing event
 * thread through the shared DocumentTreeModel, so setModel must be called before expand or
 * refresh. After all inserts are queued, a last event-thread task signals a structure change and
 * asks the document view to repaint its highlights. docPageIds is replaced on each refresh and
 * supplies each PageNode's page number.
 */
package de.lanvibex.mybib.ui.tree;

import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.resultlist.PageLinkResult;
import de.lanvibex.mybib.el.resultlist.SearchEngine;
import de.lanvibex.mybib.el.resultlist.SearchResult;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A DocumentNode. This is a node with a document.
 * 
 * 
 */
public class DocumentNode extends DefaultMutableTreeNode implements
		Expandable {
	private static final Log LOG = LogFactory.getLog(DocumentNode.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Shown as the tree label through toString; DocumentNode starts with the fixed default until
	 * setNodeLabel changes it.
	 */
	public String nodeLabel = "document";

	private DocumentTreeModel treeModel;

	private DocumentId documentId;

	/**
	 * Starts empty; refresh only searches when the constructor added a query to it, so a node
	 * built with a null query string only loads page ids.
	 */
	private BooleanQuery query = new BooleanQuery();

	/**
	 * Sorted page ids of the document, refilled by refresh on its worker thread; a PageNode's page
	 * number is its index here, so -1 when the hit page is not in this list.
	 */
	private List<PageId> docPageIds = new ArrayList<PageId>();

	public DocumentNode(DocumentId documentId, String query) {
		this.documentId = documentId;
		if (query != null) {
			// The query text is matched against the "text" field of the index.
			this.query.addQueries(new QueryStringQuery(query, "text"));
		}
		setAllowsChildren(true);
	}

	/**
	 * @return the documentId
	 */
	public DocumentId getDocumentId() {
		return documentId;
	}

	public List<PageId> getPageIds() {
		return docPageIds;
	}

	public void setModel(final DocumentTreeModel treeModel) {
		this.treeModel = treeModel;
	}

	@Override
	public String toString() {
		return nodeLabel;
	}

	public String getNodeLabel() {
		return nodeLabel;
	}

	public void setNodeLabel(String nodeLabel) {
		this.nodeLabel = nodeLabel;
	}

	/**
	 * Always false, so the tree offers expansion before refresh has added any page node.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Searches only while the node has no children, so expanding an already filled node does not
	 * start another search.
	 */
	@Override
	public void expand() {
		if (getChildCount() == 0) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		// A new thread per call keeps the repository and search calls off the event thread; every
		// tree change is handed back to the event thread with invokeLater.
		new Thread() {

			@Override
			public void run() {
				StatusBar.ProgressEntry pe = null;
				try {
					// page ids in sorted order
					Set<PageId> pageIdSet = new TreeSet<PageId>(
							RepositoryCache.getPageIds(getDocumentId()));
					// Copying the TreeSet into a list keeps the sorted order, so indexOf below
					// yields the page's position, e.g. the third page in sort order gets page
					// number 2.
					docPageIds = new ArrayList<PageId>(pageIdSet);
					Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentId);
					// ///////////////// search-order for page hits /////////////
					if (query != null && query.size() > 0) {
						// get a list of query hits (pages) of the node's text
						SearchEngine searchEngine = Viewer.getInstance()
								.getSearchPanel().getEngine("page");
						// Two steps: fetchDocumentResults starts a search for this document sorted
						// by page number ascending, capped by the el.viewer.search.maxresultcount
						// setting (default 200000), and fetchPageAt then fetches that result by
						// its id.
						QueryResult sr = searchEngine
								.fetchPageAt(searchEngine
										.fetchDocumentResults(
												documentId,
												query,
												Settings.getInteger(
														"el.viewer.search.maxresultcount",
														200000),
												new SortField("page_pagenr",
														SortField.SortType.integer, false))
										.getResultId(), 10000L);
						int lastIndexPos = -1;
						int pageCount = 0;
						int hitCount = 0;
						// The progress task is created with a maximum of 100 and then reset to the
						// number of hits once they are listed.
						pe = Viewer.getEventTracker().addTask(
								Messages.getString("CRootNode.searching"), 0,
								100);
						// Lists every result from index 0 to the result count, asking only for the
						// document id, page id and media number fields.
						List<SearchResult> hits = Viewer.getInstance().getSearchPanel().getEngine("page").listResults(sr.getResultId(), 0, sr.getNumberOfResults(), Arrays.asList(new String[] { "document_id", "page_id", "document_medianumber" }));
						pe.setMax(hits.size());
						Viewer.getEventTracker().refreshTask(pe);
						for (SearchResult result : hits) {
							pe.setProgress(pageCount);
							Viewer.getEventTracker().refreshTask(pe);
							PageLinkResult plr = (PageLinkResult) result;
							PageId pageId = plr.getPageId();
							int indexPos = result.getIndexPosition();
							PageInfo pi = pageInfos.get(pageId);
							// Skipped hits do not advance pageCount, so the insert indices of the
							// remaining page nodes stay contiguous.
							if (pi == null) {
								// skip hits without page info
								continue;
							}
							String pageName = pi.getName();
							int pageno = docPageIds.indexOf(pageId);
							// Finds the query's matches in this hit's "text" field; their count is
							// summed into hitCount, which only feeds the debug log.
							HighlightInfo hi = Viewer.getInstance()
									.getSearchPanel().getEngine("page")
									.search(indexPos, "text", query, 500);
							hitCount += hi.getCount();
							PageNode node = new PageNode(documentId, pageId,
									pageno, hi);
							node.setModel(treeModel);
							node.setNodeLabel(pageName);
							// Builds the page's highlight children on this worker thread, before
							// the page node is attached to the tree.
							node.refresh();
							final PageNode insertNode = node;
							// pageCount counts only inserted nodes, so the insert index follows
							// the page-number order of the search result.
							final int insertIndex = pageCount++;
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									treeModel.insertNodeInto(insertNode,
											DocumentNode.this, insertIndex);
								}
							});
						}
						Viewer.getEventTracker().removeTask(pe);
						LOG.debug("overall page hits: " + hitCount);
						// paint the hits on the pages now that they are known
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// Queued after every insert task, and invokeLater runs tasks in
								// order, so this runs once all page nodes are in place.
								treeModel.nodeStructureChanged(DocumentNode.this);
								Viewer.getDocumentView().refreshHighlights();
							}
						});
					}
					// ///////////////// /search-order for page hits /////////////
				} catch (Exception e1) {
					// Errors are only logged; the finally block removes the progress task in every
					// case.
					LOG.error("", e1);
				} finally {
					Viewer.getEventTracker().removeTask(pe);
				}
			}
		}.start();
	}
}
