package de.lanvibex.mybib.el.tree;

import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.PageId;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents the document tree model.
 */
public class DocumentTreeModel extends DefaultTreeModel
{
	private static final long serialVersionUID = 1L;

	/** the logging facility */
	private static final Log LOG = LogFactory.getLog(DocumentTreeModel.class);

	/**
	 * Maps document, article or page ids to their nodes and is filled only by insertNodeInto.
	 * Entries are never removed, so a node dropped by a rebuild stays here until a node with an
	 * equal id replaces it.
	 */
	private Map<Object, MutableTreeNode> nodes = new Hashtable<Object, MutableTreeNode>();

	List<ArticleInfo> articleInfos;

	List<PageId> docPageIds;

	/**
	 * Creates a new tree model with the specified root node and sets a reference to this model in the root node.
	 * 
	 * @param root the root tree node
	 */
	public DocumentTreeModel(DocumentNode root)
	{
		super(root);
		root.setModel(this);
		// If loading fails, the error is logged and both lists stay null.
		try
		{
			docPageIds = RepositoryCache.getPageIds(root.getDocumentId());
			articleInfos = RepositoryCache.getArticleInfos(root.getDocumentId());
		}
		catch (Exception ex)
		{
			LOG.error("", ex);
		}
	}

	public List<ArticleInfo> getArticleInfos()
	{
		return articleInfos;
	}

	public List<PageId> getDocumentPageIds()
	{
		return docPageIds;
	}

	/**
	 * Adds the specified tree node to the specified parent at the specified position.
	 * 
	 * @param newChild the new child tree node
	 * @param parent the parent tree node
	 * @param index the index
	 */
	@Override
	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index)
	{
		// Registers the node under its id before inserting it. A later node with an equal id
		// replaces the earlier entry.
		if (newChild instanceof DocumentNode)
		{
			DocumentNode documentNode = (DocumentNode) newChild;
			nodes.put(documentNode.getDocumentId(), documentNode);
		}
		else if (newChild instanceof ArticleNode)
		{
			ArticleNode articleNode = (ArticleNode) newChild;
			nodes.put(articleNode.getArticleId(), articleNode);
		}
		else if (newChild instanceof PageNode)
		{
			PageNode pageNode = (PageNode) newChild;
			nodes.put(pageNode.getPageId(), pageNode);
		}

		super.insertNodeInto(newChild, parent, index);
	}

	/**
	 * Returns null for ids never inserted through this model.
	 */
	public MutableTreeNode getNode(Object id)
	{
		return nodes.get(id);
	}
}
