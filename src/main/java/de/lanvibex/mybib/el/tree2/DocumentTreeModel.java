/*
 * Tree model for one document that loads its page id list and chapter list once, when constructed,
 * and registers every node inserted through it under its page, chapter or document id for later
 * lookup.
 */
package de.lanvibex.mybib.el.tree2;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.PageId;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocumentTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;
    private static final Log LOG = LogFactory.getLog(DocumentTreeModel.class);

    private Map<Object, MutableTreeNode> nodes = new Hashtable<Object, MutableTreeNode>();
    List<ChapterInfo> chapterInfos;
    List<PageId> docPageIds;

    public DocumentTreeModel(DocumentNode root) {
        super(root);
        // The root is linked before anything can expand it, because its rebuild reads both lists
        // from this model.
        root.setModel(this);

        try {
            docPageIds = RepositoryCache.getPageIds(root.getDocumentId());
            chapterInfos = RepositoryCache.getChapterInfos(root.getDocumentId());
        } catch (Exception ex) {
            // A failed load leaves every list not yet read null, and the getters then return null.
            LOG.error("", ex); //$NON-NLS-1$
        }
    }

    public List<ChapterInfo> getChapterInfos() {
        return chapterInfos;
    }

    public List<PageId> getDocumentPageIds() {
        return docPageIds;
    }

    @Override
    public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
        if (newChild instanceof PageNode) {
            PageNode pageNode = (PageNode) newChild;
            // A later node with an equal id replaces the earlier entry, and Hashtable rejects null
            // keys, so a node without an id throws here before it is inserted.
            nodes.put(pageNode.getPageId(), pageNode);
        } else if (newChild instanceof ChapterNode) {
            ChapterNode chapterNode = (ChapterNode) newChild;
            nodes.put(chapterNode.getChapterId(), chapterNode);
        } else if (newChild instanceof DocumentNode) {
            DocumentNode documentNode = (DocumentNode) newChild;
            nodes.put(documentNode.getDocumentId(), documentNode);
        }

        super.insertNodeInto(newChild, parent, index);
    }

    /**
     * Returns null for unknown keys; the root is never registered, since it goes to the superclass
     * constructor rather than through insertNodeInto.
     */
    public MutableTreeNode getNode(Object key) {
        return nodes.get(key);
    }
}
