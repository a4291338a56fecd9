package de.lanvibex.mybib.ui.tree;

import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.document.PageId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Model for the tree view representation of a document. Page nodes and
 * document nodes inserted into the tree are registered by their page id
 * or document id, so they can be looked up later. Highlight nodes are not
 * registered.
 * 
 */
public class DocumentTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Page ids and document ids share this map. Hashtable rejects null keys and values, so a node
	 * with a null id fails on put.
	 */
	private Map<Object, MutableTreeNode> nodes = new Hashtable<Object, MutableTreeNode>();

	/**
	 * Constructor.
	 * 
	 * @param rootNode Root node.
	 */
	public DocumentTreeModel(DocumentNode rootNode) {
		super(rootNode);
		rootNode.setModel(this);
	}

	/**
	 * Register page and document nodes by their id, before
	 * the node is inserted into the model. Call respective
	 * super-class method.
	 * 
	 * @param newNode The new node to insert.
	 * @param parentNode The parent node of the new node to insert.
	 * @param index The index of the new node to insert.
	 */
	@Override
	public synchronized void insertNodeInto(MutableTreeNode newNode, MutableTreeNode parentNode, int index) {
	
		// Highlight nodes are not registered. A node whose id is already present replaces the
		// earlier entry.
		if (!(newNode instanceof HighlightNode)) {
			if (newNode instanceof PageNode) {
				PageNode pageNode = (PageNode)newNode;
				nodes.put(pageNode.getPageId(), pageNode);
			}else
				if (newNode instanceof DocumentNode) {
					DocumentNode documentNode = (DocumentNode)newNode;
					nodes.put(documentNode.getDocumentId(), documentNode);
				}
		}
		super.insertNodeInto(newNode, parentNode, index);
	}

	/**
	 * Extract all blockboxes for a set of pages, where the blockboxes are
	 * maintained by the tree nodes of the pages. Assign an empty hashtable for
	 * the blockboxes of all pageids, for which no page node exists.
	 * 
	 * @param pageIds The pages to extract blockboxes for.
	 * @return A mapping between a page and the list of it contained blockboxes.
	 */
	public Map<PageId, Map<String, List<TextBlock>>> getBlockBoxes(Collection<PageId> pageIds) {
		Map<PageId, Map<String, List<TextBlock>>> boxes = new Hashtable<PageId, Map<String, List<TextBlock>>>();

		// Only direct children of the root are scanned. Pages deeper in the tree get the empty
		// default below.
		DocumentNode documentNode = (DocumentNode) getRoot();
		for (int i = 0; i < documentNode.getChildCount(); i++) {
			TreeNode treeNode = documentNode.getChildAt(i);
			if (treeNode instanceof PageNode) {
				PageNode pageNode = (PageNode) treeNode;
				// The page node's map must hold an entry for its own page id, since Hashtable
				// rejects a null value.
				if (pageIds.contains(pageNode.getPageId()))
					boxes.put(pageNode.getPageId(), pageNode.getBlockBoxes().get(pageNode.getPageId()));
			}
		}

		for (PageId pageId : pageIds) {
			// Null page ids are skipped, as Hashtable cannot take them as keys.
			if (pageId != null && boxes.get(pageId) == null) {
				// no hits on the page: clears the hits of an earlier search
				Hashtable<String, List<TextBlock>> none = new Hashtable<String, List<TextBlock>>();
				// Same shape as a real entry: "hit" and "block" keys, both with empty lists.
				none.put("hit", new ArrayList<TextBlock>());
				none.put("block", new ArrayList<TextBlock>());
				boxes.put(pageId, none);
			}
		}
		return boxes;
	}

	/**
	 * Get the node by the key. Could be a pageId or a documentId for example.
	 * 
	 * @param key The key.
	 * @return The node of the key.
	 */
	public MutableTreeNode getNode(Object key) {
		return nodes.get(key);
	}

}
