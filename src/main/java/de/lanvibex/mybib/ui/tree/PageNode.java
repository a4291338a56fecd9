/*
 * Represents one page with search hits in the result tree: refresh turns the page's HighlightInfo
 * into one HighlightNode child per match, and getBlockBoxes maps those children to word and block
 * rectangles for painting. setModel must be called before refresh, because children are inserted
 * through the DocumentTreeModel. A dirty flag makes refresh build the children only once after it
 * succeeds. getBoxes separately collects word boxes for a character range.
 */
package de.lanvibex.mybib.ui.tree;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.Word;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.ui.Expandable;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A PageNode. This is a node with a page from a document.
 * 
 * 
 */
public class PageNode extends DefaultMutableTreeNode implements
		Expandable {
	private static final Log LOG = LogFactory.getLog(PageNode.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Default label; DocumentNode replaces it with the page name through setNodeLabel.
	 */
	public String nodeLabel = Messages.getString("CPageNode.pages");

	private DocumentTreeModel treeModel;

	private DocumentId documentId;

	private PageId pageId; // page-id for lookup in repository

	private int pageNr; // page-no for viewer

	private HighlightInfo textMarkers;

	/**
	 * True until refresh completes; an exception leaves it true, so the next refresh starts over
	 * after removeAllChildren.
	 */
	private boolean dirty = true;

	public PageNode(DocumentId documentId, PageId pageId, int pageNr,
			HighlightInfo textMarkers) {
		this.documentId = documentId;
		this.pageId = pageId;
		this.pageNr = pageNr;
		this.textMarkers = textMarkers;
		setAllowsChildren(true);
	}

	/**
	 * @return the documentId
	 */
	public DocumentId getDocumentId() {
		return documentId;
	}

	/**
	 * @return the pageId
	 */
	public PageId getPageId() {
		return pageId;
	}

	/**
	 * @return the pageNr
	 */
	public int getPageNr() {
		return pageNr;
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

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Only an empty node triggers refresh, and refresh itself does nothing once dirty is cleared.
	 */
	@Override
	public void expand() {
		if (getChildCount() == 0) {
			refresh();
		}
	}

	@Override
	public synchronized void refresh() {
		if (dirty) {
			try {
				removeAllChildren();
				// The three HighlightInfo lists are read by the same index and must be equally
				// long; entry i gives one match's start, end and text.
				for (int i = 0; i < textMarkers.getStartIndices().size(); i++) {
					int startIndex = textMarkers.getStartIndices().get(i);
					int endIndex = textMarkers.getEndIndices().get(i);
					String text = textMarkers.getMatches().get(i);
					LOG.debug("page-node " + pageNr + ":" + text);
					// get text snippet
					HighlightNode hlc = new HighlightNode(treeModel,
							pageId, pageNr, startIndex, endIndex, text);
					// Appending at getChildCount keeps the matches in HighlightInfo order.
					treeModel.insertNodeInto(hlc,
							this, getChildCount());
				}
				treeModel.nodeStructureChanged(this);
				dirty = false;
			} catch (Exception e) {
				LOG.error("", e);
			}
		}
	}

	/**
	 * Return the hash map of text box fragments for this page node.
	 * 
	 * @return the box fragments
	 */
	@SuppressWarnings("unchecked")
	public Map<PageId, Map<String, List<TextBlock>>> getBlockBoxes() {
		// The result maps this page id to lists keyed "block", "hit" and "person", the last always
		// empty.
		Map<PageId, Map<String, List<TextBlock>>> result = new Hashtable<PageId, Map<String, List<TextBlock>>>();
		Map<String, List<TextBlock>> boxes = new Hashtable<String, List<TextBlock>>();
		result.put(getPageId(), boxes);
		try {
			Map<BlockId, BlockView> blocks = RepositoryCache.getBlocks(
					getPageId());
			List<TextBlock> articles = new ArrayList<TextBlock>();
			boxes.put("block", articles);
			List<TextBlock> hits = new ArrayList<TextBlock>();
			boxes.put("hit", hits);
			// Every child is a HighlightNode built by refresh; for each one the blocks are
			// rescanned with the offset reset to 0, so work grows with hits times words.
			for (int i = 0; i < getChildCount(); i++) {
				HighlightNode hnode = (HighlightNode) getChildAt(i);
				int count = 0;
				for (BlockView block : blocks.values()) {
					boolean added = false;
					for (Word word : block.getWords()) {
						int len = word.getText().length();
						int bc = count;
						// Same offset rule as HighlightNode: each word takes its length plus one
						// separator, and a hit matches a word only when its begin and end both
						// fall in that span.
						count += len + 1;
						if (hnode.getHighlightingBegin() >= bc
								&& hnode.getHighlightingBegin() <= count
								&& hnode.getHighlightingEnd() >= bc
								&& hnode.getHighlightingEnd() <= count) {
							List<Rectangle> rects = word.getBoundingBoxes();
							for (Rectangle r : rects) {
								hits.add(new TextBlock(word.getText(),
										r.x, r.y, r.width, r.height,
										DocumentTreeView.HIT_COLOR));
							}
							if (!added) {
								rects = block.getBoundingBoxes();
								for (Rectangle r : rects) {
									TextBlock box = new TextBlock(
											block.getText(), r.x, r.y, r.width,
											r.height,
											DocumentTreeView.HIT_BLOCK_COLOR);
									// Skips a block box already added for an earlier hit, as
									// judged by TextBlock's equals.
									if (!articles.contains(box)) {
										articles.add(box);
									}
								}
								added = true;
							}
						}
					}
				}
			}
			// Added last, so it is missing when an exception ended the scan earlier.
			boxes.put("person", new ArrayList<TextBlock>());
		} catch (Exception e) {
			LOG.error("", e);
		}
		return result;
	}

	public void findNER(List<TextBlock> boxes, String person, Color color) {
	}

	/**
	 * Adds boxes of words from about begin onward and stops a block at the first word ending past
	 * end + 1; e.g. begin 5, end 8 over "abc", "defg", "hi" adds only "defg". The break leaves
	 * only the word loop, so later blocks are still scanned from the same running count.
	 */
	public void getBoxes(List<TextBlock> boxes, Collection<BlockView> blocks,
			int begin, int end, Color color) {
		int count = 0;
		Iterator<BlockView> bi = blocks.iterator();
		while (bi.hasNext()) {
			BlockView block = bi.next();
			for (Word word : block.getWords()) {
				int len = word.getText().replaceAll("", "").length();
				count += len + 1;
				if (count - len >= begin - 1) {
					if (count > end + 1) {
						break;
					} else {
						for (Rectangle r : word.getBoundingBoxes()) {
							boxes.add(new TextBlock(word.getText(), r.x, r.y,
									r.width, r.height, color));
						}
					}
				}
			}
		}
	}
}
