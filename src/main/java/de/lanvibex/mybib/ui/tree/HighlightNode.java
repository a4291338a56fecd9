/*
 * Represents one search hit on a page as a tree leaf and derives two things from it: a short HTML
 * label quoting the hit with some surrounding text, and the bounding boxes of the word and block
 * that contain it. Both walk the page's blocks from RepositoryCache in map order and compare the
 * hit's begin and end with a running character offset. The label is computed once in the
 * constructor, so the page id must be usable then; the box lookup runs again on every
 * getBlockBoxes call.
 */
package de.lanvibex.mybib.ui.tree;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.Word;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Highlight Node. This is a leaf node for a single search hit on a page.
 * 
 * 
 */
public class HighlightNode extends DefaultMutableTreeNode {
	private static final Log LOG = LogFactory.getLog(HighlightNode.class);

	private static final long serialVersionUID = 1L;

	DefaultTreeModel treeModel;

	PageId pageId;

	public String nodeLabel;

	private int pageNr; // page-no for viewer

	/**
	 * Not set by the constructor; stays null until setPageName is called.
	 */
	private String pageName; // page-name in repository

	/**
	 * For a match, begin and end must both fall inside one block (label) or one word's span
	 * (boxes); a hit crossing such a boundary yields an empty label or no hit boxes.
	 */
	private int highlightingBegin; // index in document-text

	private int highlightingEnd; // index in document-text

	private String highlightedText;

	public HighlightNode(final DefaultTreeModel treeModel, PageId pageId,
			int pageNr, int highlightStart, int highlightEnd,
			String highlightedText) {
		this.treeModel = treeModel;
		this.pageId = pageId;
		highlightingBegin = highlightStart;
		highlightingEnd = highlightEnd;
		this.highlightedText = highlightedText;
		this.pageNr = pageNr;
		// Built from the page text now; it is empty when no block holds the whole hit or when
		// loading the blocks failed.
		nodeLabel = getHighlightedFragment();
		// Truncation to 120 characters plus "..." happens before filtering, so the final label can
		// be shorter.
		if (nodeLabel.length() > 120) {
			nodeLabel = nodeLabel.substring(0, 120) + "...";
		}
		// Keeps only ASCII letters, German umlauts and sharp s, angle brackets, slash, hyphen,
		// comma, period, colon, question and exclamation marks and space; digits and other
		// characters are dropped, while the kept brackets and slash let the html and b tags
		// survive.
		nodeLabel = nodeLabel.replaceAll("[^a-zA-Zäöü"
				+ "ÄÖÜß<>/\\-,\\.:\\?\\! ]", "");
		setAllowsChildren(false);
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
	 * @return the pageName
	 */
	public String getPageName() {
		return pageName;
	}

	/**
	 * @param pageName
	 *            the pageName to set
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * @return the pageId
	 */
	public PageId getPageId() {
		return pageId;
	}

	/**
	 * @param pageId
	 *            the pageId to set
	 */
	public void setPageId(PageId pageId) {
		this.pageId = pageId;
	}

	/**
	 * @return the pageNr
	 */
	public int getPageNr() {
		return pageNr;
	}

	/**
	 * @param pageNr
	 *            the pageNr to set
	 */
	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}

	public int getHighlightingBegin() {
		return highlightingBegin;
	}

	public int getHighlightingEnd() {
		return highlightingEnd;
	}

	/**
	 * Together with setAllowsChildren(false) and a child count of 0, this makes the node a fixed
	 * leaf.
	 */
	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public synchronized int getChildCount() {
		return 0;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		getChildCount();
		return super.getChildAt(childIndex);
	}

	/**
	 * Return a an HTML version of highlighted fragment.<br>
	 * This is a part of the specified page's text with some parts around
	 * highlighted hits, surrounded by '...'.
	 * 
	 * @return the HTML fragment version
	 */
	@SuppressWarnings("unchecked")
	public String getHighlightedFragment() {
		try {
			Map<BlockId, BlockView> blocks = RepositoryCache.getBlocks(
					getPageId());
			String result = "";
			// Context width in characters on each side of the hit, before it is stretched to the
			// next word boundary.
			int surround = 10;
			// Running end offset of the blocks seen so far; bc is the current block's start, so a
			// block qualifies only when begin and end both lie within bc to offset.
			int offset = 0;
			for (BlockView block : blocks.values()) {
				String blockText = block.getText();
				int blockLen = blockText.length();
				int bc = offset;
				offset += blockLen;
				if (getHighlightingBegin() >= bc
						&& getHighlightingBegin() <= offset
						&& getHighlightingEnd() >= bc
						&& getHighlightingEnd() <= offset) {
					int markerStart = 0;
					int offset1 = getHighlightingBegin() - bc;
					String preText = "...";
					// Starts surround characters before the hit and walks left to a space; e.g. a
					// hit at block position 30 starts at 20 and the pre-decrement checks 19, 18
					// and so on. Reaching 0 means the block start, so the leading "..." is
					// dropped.
					markerStart = getHighlightingBegin() - bc - surround;
					while (--markerStart > 0
							&& blockText.charAt(markerStart) != ' ') {
					}
					if (markerStart <= 0) {
						markerStart = 0;
						preText = "";
					}
					String preHTML = "<html>"
							+ preText
							+ blockText.substring(markerStart,
									offset1);
					// hitlen holds the length of the left context just taken, which sets how much
					// right context follows.
					int hitlen = offset1 - markerStart;
					// The bold part is highlightedText as passed in, not the block text between
					// begin and end.
					String fragment = preHTML + " <b>" + highlightedText + "</b>";
					int markerEnd = 0;
					int offset2 = getHighlightingEnd() - bc;
					String postText = " ...";
					// Right context is surround characters, or more when the left context was
					// short: with 4 characters on the left it is max(10, 20 - 4) = 16 past the hit
					// end, then extended to the next space; reaching the block end drops the
					// trailing "...".
					markerEnd = getHighlightingEnd()
							- bc
							+ Math.max(surround, 2 * surround - hitlen);
					while (++markerEnd < blockLen
							&& blockText.charAt(markerEnd) != ' ') {
					}
					if (markerEnd >= blockLen) {
						markerEnd = blockLen;
						postText = "";
					}
					String postHTML = blockText.substring(offset2,
							markerEnd) + postText + "</html>";
					fragment = fragment + postHTML;
					// A later block that also holds the hit overwrites result, so the last
					// matching block wins.
					result = fragment;
				}
			}
			return result;
		} catch (Exception e) {
			LOG.error("", e);
			return "";
		}
	}

	/**
	 * Return the hash map of text box fragments for this hit.
	 * 
	 * @return the box fragments
	 */
	@SuppressWarnings("unchecked")
	public Map<PageId, Map<String, List<TextBlock>>> getBlockBoxes() {
		// The result maps this page id to box lists keyed "block", "article" and "hit"; "article"
		// always stays empty and "block" gets the boxes of each block containing the hit.
		Map<PageId, Map<String, List<TextBlock>>> result = new Hashtable<PageId, Map<String, List<TextBlock>>>();
		Map<String, List<TextBlock>> boxes = new Hashtable<String, List<TextBlock>>();
		result.put(getPageId(), boxes);
		try {
			Map<BlockId, BlockView> blocks = RepositoryCache.getBlocks(
					getPageId());
			List<TextBlock> articles = new ArrayList<TextBlock>();
			boxes.put("block", articles);
			boxes.put("article", new ArrayList<TextBlock>());
			List<TextBlock> hits = new ArrayList<TextBlock>();
			boxes.put("hit", hits);
			LOG.info("[" + getHighlightingBegin() + " - "
					+ getHighlightingEnd() + "]: '" + highlightedText + "'");
			// Word offsets count each word plus one separator and run on across blocks: words "on"
			// and "page" span 0 to 3 and 3 to 8, so a hit from 3 to 7 matches only "page".
			int count = 0;
			for (BlockView block : blocks.values()) {
				// Ensures a block's own boxes are added once even when several of its words match.
				boolean blockadded = false;
				List<Word> words = block.getWords();
				for (int i = 0; i < words.size(); i++) {
					Word word = words.get(i);
					int len = word.getText().length();
					int bc = count;
					count += len + 1;
					LOG.info("[" + bc + " - " + count + "]: '" + word.getText()
							+ "'");
					if (getHighlightingBegin() >= bc
							&& getHighlightingBegin() <= count
							&& getHighlightingEnd() >= bc
							&& getHighlightingEnd() <= count) {
						List<Rectangle> rects = word.getBoundingBoxes();
						for (Rectangle r : rects) {
							hits.add(new TextBlock(word.getText(), r.x, r.y, r.width,
									r.height, DocumentTreeView.HIT_COLOR));
						}
						if (!blockadded) {
							rects = block.getBoundingBoxes();
							for (Rectangle r : rects) {
								articles.add(new TextBlock(block.getText(), r.x, r.y,
										r.width, r.height,
										DocumentTreeView.HIT_BLOCK_COLOR));
							}
							blockadded = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// On an error the partly filled result is still returned.
			LOG.error("", e);
		}
		return result;
	}
}
