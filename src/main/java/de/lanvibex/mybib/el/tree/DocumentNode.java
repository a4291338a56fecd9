package de.lanvibex.mybib.el.tree;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.ui.Expandable;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents document tree nodes.
 */
public class DocumentNode extends DefaultMutableTreeNode implements Expandable
{
	private static final long serialVersionUID = 1L;

	/** the logging facility */
	private static final Log LOG = LogFactory.getLog(DocumentNode.class);

	/** the node label */
	public String nodeLabel = "document";

	/** the document tree model */
	private DocumentTreeModel treeModel;

	/** the document id */
	private DocumentId documentId;

	/**
	 * Creates a new tree node with the specified document id.
	 * 
	 * @param documentId the document id
	 */
	public DocumentNode(DocumentId documentId)
	{
		this.documentId = documentId;
		setAllowsChildren(true);
	}

	/**
	 * Returns the document id.
	 * 
	 * @return the document id
	 */
	public DocumentId getDocumentId()
	{
		return documentId;
	}

	/**
	 * Set the document tree model on this tree node.
	 * 
	 * @param treeModel the document tree model
	 */
	public void setModel(DocumentTreeModel treeModel)
	{
		this.treeModel = treeModel;
	}

	@Override
	public String toString()
	{
		return nodeLabel;
	}

	public String getNodeLabel()
	{
		return nodeLabel;
	}

	public void setNodeLabel(String nodeLabel)
	{
		this.nodeLabel = nodeLabel;
	}

	@Override
	public boolean isLeaf()
	{
		return false;
	}

	/**
	 * Page nodes are loaded only on the first expansion. Once children exist, refresh must be
	 * called directly to rebuild them.
	 */
	@Override
	public void expand()
	{
		if (this.getChildCount() == 0)
		{
			refresh();
		}
	}

	@Override
	public void refresh()
	{
		// The rebuild runs later on the Swing event thread, so the tree is changed only there and
		// this method returns before the children exist.
		SwingUtilities.invokeLater(new Runnable()
		{
			/**
			 * Rebuilds the page nodes of this document.
			 */
			@Override
			public void run()
			{
				try
				{
					// remove all nodes from tree
					removeAllChildren();

					// insert the tree nodes of this document
					List<PageId> docPageIds = treeModel.getDocumentPageIds();
					// If the page ids failed to load in the model constructor, this list is null;
					// the loop then throws and the error is logged.
					for (PageId pageId : docPageIds)
					{
						// The page number is the index of the first equal id, so duplicate page
						// ids would get the same number.
						PageNode pageNode = new PageNode(treeModel, documentId, pageId, docPageIds.indexOf(pageId));
						treeModel.insertNodeInto(pageNode, DocumentNode.this, getChildCount());
					}
				}
				catch (Exception ex)
				{
					LOG.error("", ex);
				}
				finally
				{
					// Fired even after a failure, so the view matches whatever children were
					// added.
					treeModel.nodeStructureChanged(DocumentNode.this);
				}
			}
		});
	}
}
