package de.lanvibex.mybib.el.tree2;

import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Leaf node for one page of a document; it never has children.
 */
public class PageNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    DefaultTreeModel treeModel;
    DocumentId documentId;
    ChapterId chapterId;
    PageId pageId;

    /**
     * The node label.
     */
    public String nodeLabel;
    /**
     * 0-based index in the document; the tree code passes -1 when the page is absent from the
     * document's page list.
     */
    private int pageNr;
    /**
     * Separate from nodeLabel and not set by the constructor, so it stays null until setPageName
     * is called.
     */
    private String pageName;

    /**
     * Constructor to initialize page item.
     *
     * @param treeModel
     *            the tree model to which this node belongs.
     * @param documentId
     *            the document id.
     * @param chapterId
     *            the chapter id to which this page belongs.
     * @param pageId
     *            the page id.
     * @param pageNr
     *            the index of the page within the document.
     * @param nodeLabel
     *            the node label.
     */
    public PageNode(DefaultTreeModel treeModel, DocumentId documentId, ChapterId chapterId, PageId pageId, int pageNr, String nodeLabel) {
        this.treeModel = treeModel;
        this.documentId = documentId;
        this.chapterId = chapterId;
        this.pageId = pageId;
        this.pageNr = pageNr;
        this.nodeLabel = nodeLabel;

        // Labels are capped at 240 characters plus "...". The label must not be null.
        if (this.nodeLabel.length() > 240)
            this.nodeLabel = this.nodeLabel.substring(0, 240) + "..."; //$NON-NLS-1$

        // Pages are leaves, so the node refuses children.
        setAllowsChildren(false);
    }

    @Override
    public String toString() {
        return nodeLabel;
    }

    /**
     * Get the node label.
     *
     * @return the node label.
     */
    public String getNodeLabel() {
        return nodeLabel;
    }

    /**
     * Set a new node label.
     *
     * @param nodeLabel
     *            the new node label.
     */
    public void setNodeLabel(String nodeLabel) {
        this.nodeLabel = nodeLabel;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * @return the documentId
     */
    public DocumentId getDocumentId() {
        return documentId;
    }

    /**
     * @param documentId
     *            the documentId to set
     */
    public void setDocumentId(DocumentId documentId) {
        this.documentId = documentId;
    }

    /**
     * @return the chapterId
     */
    public ChapterId getChapterId() {
        return chapterId;
    }

    /**
     * @param chapterId
     *            the chapterId to set
     */
    public void setChapterId(ChapterId chapterId) {
        this.chapterId = chapterId;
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

}
