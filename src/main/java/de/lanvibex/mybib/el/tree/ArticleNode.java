/*
 * A leaf tree node for one article, holding its document, article and page ids, the page number
 * and the article's page block references. The label is cut to 240 characters plus an ellipsis.
 * getBlockBoxes asks RepositoryCache for the blocks of this node's page and turns every bounding
 * box of each referenced block into a TextBlock in the first highlight color, stored under the key
 * "article" for this node's page.
 */
package de.lanvibex.mybib.el.tree;

import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.PageBlockRef;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArticleNode extends DefaultMutableTreeNode
{
	public String nodeLabel;

	private static final long serialVersionUID = 1L;

	/** the logging facility */
	private static final Log LOG = LogFactory.getLog(ArticleNode.class);

	private DocumentId documentId;

	private ArticleId articleId;

	private PageId pageId;

	private int pageNr;

	private List<PageBlockRef> pageBlockRefs;

	DocumentTreeModel treeModel;

	public ArticleNode(DocumentTreeModel treeModel, DocumentId documentId, ArticleId articleId, String nodeLabel,
			PageId pageId, int pageNr, List<PageBlockRef> pageBlockRefs)
	{
		this.treeModel = treeModel;
		this.documentId = documentId;
		this.articleId = articleId;
		this.nodeLabel = nodeLabel;
		this.pageBlockRefs = pageBlockRefs;
		this.pageId = pageId;
		this.pageNr = pageNr;
		// A 250-character label becomes its first 240 characters plus "...", 243 in all; a null
		// label throws NullPointerException here.
		if (this.nodeLabel.length() > 240)
		{
			this.nodeLabel = this.nodeLabel.substring(0, 240) + "...";
		}
		setAllowsChildren(false);
	}

	@Override
	public String toString()
	{
		return nodeLabel;
	}

	public void setArticleId(ArticleId articleId)
	{
		this.articleId = articleId;
	}

	public ArticleId getArticleId()
	{
		return articleId;
	}

	public List<PageBlockRef> getPageBlockRefs()
	{
		return pageBlockRefs;
	}

	public void setPageBlockRefs(List<PageBlockRef> pageBlockRefs)
	{
		this.pageBlockRefs = pageBlockRefs;
	}

	public PageId getPageId()
	{
		return pageId;
	}

	public int getPageNr()
	{
		return pageNr;
	}

	/**
	 * Always true, so the tree never offers to expand an article.
	 */
	@Override
	public boolean isLeaf()
	{
		return true;

	}

	public DocumentId getDocumentId()
	{
		return documentId;
	}

	/**
	 * The result has exactly one entry, keyed by this node's page id, whose inner map holds the
	 * box list under "article".
	 */
	public Map<PageId, Map<String, List<TextBlock>>> getBlockBoxes()
	{
		Map<PageId, Map<String, List<TextBlock>>> result = new Hashtable<PageId, Map<String, List<TextBlock>>>();
		Map<String, List<TextBlock>> map = new Hashtable<String, List<TextBlock>>();
		// The page entry and the list are in the result before the cache lookup, so on any failure
		// the caller still gets this page id with an empty or partly filled list.
		result.put(getPageId(), map);
		try
		{
			// get the boxes of all blocks on the page
			Map<BlockId, BlockView> blocks = RepositoryCache.getBlocks(getPageId());
			List<TextBlock> boxes = new ArrayList<TextBlock>();
			map.put("article", boxes);
			for (PageBlockRef pageBlockRef : getPageBlockRefs())
			{
				// References whose block id is not among this page's blocks are skipped.
				BlockView blockView = blocks.get(pageBlockRef.getBlockId());
				if (blockView != null)
				{
					// One TextBlock per rectangle, each carrying the block's full text, so a block
					// with three boxes yields three entries.
					for (Rectangle rectangle : blockView.getBoundingBoxes())
					{
						boxes.add(new TextBlock(blockView.getText(), rectangle.x, rectangle.y, rectangle.width,
								rectangle.height, DocumentTabbedPane.HIGHLIGHT_COLORS[0]));
					}
				}
			}
		}
		catch (Exception ex)
		{
			LOG.error("", ex);
		}
		return result;
	}
}
