package de.lanvibex.mybib.el.tree2;

import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Chapter tree node.
 *
 */
public class ChapterNode extends DefaultMutableTreeNode implements Expandable {

    private static final long serialVersionUID = 1L;

    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog(ChapterNode.class);

    /**
     * The node label.
     */
    public String nodeLabel;

    private DocumentId documentId;
    private ChapterId chapterId;
    private PageId pageId;
    /**
     * Accessed directly by the package; it must be set before expand or refresh runs.
     */
    DocumentTreeModel treeModel;
    private List<ChapterInfo> chapters;
    private List<PageInfo> pages;

    /**
     * Constructor to initialize chapter item.
     *
     * @param treeModel
     *            the tree model to which this node belongs.
     * @param documentId
     *            the document id.
     * @param chapterId
     *            the chapter id.
     * @param pageId
     *            the page id associated to the chapter.
     * @param title
     *            the chapter title.
     */
    public ChapterNode(DocumentTreeModel treeModel, DocumentId documentId, ChapterId chapterId, PageId pageId, String title) {
        this.treeModel = treeModel;
        this.documentId = documentId;
        this.chapterId = chapterId;
        this.pageId = pageId;
        this.nodeLabel = title;

        // Labels are capped at 240 characters plus "...", so at most 243 characters. The title
        // must not be null.
        if (nodeLabel.length() > 240)
            nodeLabel = nodeLabel.substring(0, 240) + "..."; //$NON-NLS-1$

        // Allow children field
        setAllowsChildren(true);
    }

    /**
     * Get string representation of item.
     *
     * @return the string representation of the item.
     */
    @Override
    public String toString() {
        return nodeLabel;
    }

    /**
     * Set new chapter id for chapter item.
     *
     * @param chapterId
     *            the chapter id.
     */
    public void setChapterId(ChapterId chapterId) {
        this.chapterId = chapterId;
    }

    public ChapterId getChapterId() {
        return chapterId;
    }

    /**
     * Get page id of item.
     *
     * @return the page id of the item.
     */
    public PageId getPageId() {
        return pageId;
    }

    /**
     * Set new page id for item.
     *
     * @param pageId
     *            the page id.
     */
    public void setPageId(PageId pageId) {
        this.pageId = pageId;
    }

    /**
     * Always reported as non-leaf, so the tree shows an expand handle before the children have
     * been loaded.
     */
    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public void expand() {
        // Children are loaded lazily, and only when none exist yet.
        if (getChildCount() == 0)
            refresh();
    }

    @Override
    public synchronized void refresh() {
        // Loading happens once per node. chapters is set before loading starts, so even a failed
        // load is not retried by later calls.
        if (chapters == null) {
            try {
                // Refresh only if chapter item is not already expanded.
                removeAllChildren();

                chapters = new ArrayList<ChapterInfo>();
                pages = new ArrayList<PageInfo>();

                try {
                    // Get document pages.
                    List<PageId> docPageIds = treeModel.getDocumentPageIds();

                    // Get all pages below current chapter.
                    List<PageInfo> pageInfos = RepositoryCache.getChapterPageInfos(documentId, chapterId);
                    for (PageInfo pageInfo : pageInfos) {
                        pages.add(pageInfo);
                    }

                    // Get all chapters and subchapters.
                    List<ChapterInfo> chapterInfos = treeModel.getChapterInfos();
                    // Only direct subchapters are taken: their parent id must equal this chapter's
                    // id. chapterId must be non-null because equals is called on it.
                    for (ChapterInfo chapterInfo : chapterInfos) {
                        // Is this the parent below which we have to insert the
                        // chapter?
                        if ((!chapterId.equals(chapterInfo.getParentId())))
                            continue;
                        chapters.add(chapterInfo);
                    }

                    // Add all pages.
                    for (PageInfo pageInfo : pages) {
                        // Get pages.
                        PageNode pageNode = new PageNode(treeModel, documentId, chapterId, pageInfo.getPageId(), docPageIds.indexOf(pageInfo.getPageId()), (pageInfo.getName().length() > 0) ? pageInfo.getName() : "<no name>"); //$NON-NLS-1$
                        treeModel.insertNodeInto(pageNode, this, this.getChildCount());
                    }

                    // Add all chapters.
                    for (ChapterInfo chapterInfo : chapters) {
                        // Create new chapter node and add it.
                        ChapterNode chapterNode = new ChapterNode(treeModel, documentId, chapterInfo.getId(), chapterInfo.getPageIds().size() > 0 ? chapterInfo.getPageIds().get(0) : null, chapterInfo
                                .getTitle());
                        treeModel.insertNodeInto(chapterNode, this, this.getChildCount());
                    }
                } catch (Exception ex) {
                    LOG.error("", ex); //$NON-NLS-1$
                }
            } finally {
                // Called in finally so views reload this node even when loading failed partway.
                treeModel.nodeStructureChanged(this);
            }
        }
    }

    @Override
    public TreeNode getChildAt(int index) {
        getChildCount();
        return super.getChildAt(index);
    }

}
