/*
 * Root node of a document's tree, whose children are built from the chapter list and page ids held
 * by its DocumentTreeModel. Children are created on first expand by a rebuild posted to the Swing
 * event thread, so they appear only after that queued task runs. Level-1 chapters and level-2
 * chapters without a parent become ChapterNode children, while the pages of level-0 chapters are
 * attached directly as PageNode children; each ChapterNode loads its own children when expanded.
 * setModel must be called before any refresh, which the DocumentTreeModel constructor does.
 */
package de.lanvibex.mybib.el.tree2;

import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Document tree node.
 *
 */
public class DocumentNode extends DefaultMutableTreeNode implements Expandable {

    private static final long serialVersionUID = 1L;

    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog(DocumentNode.class);

    /**
     * The node label.
     */
    public String nodeLabel = "document"; //$NON-NLS-1$

    /**
     * Set through setModel; the rebuild dereferences it, so it must be set before the first
     * expand.
     */
    private DocumentTreeModel treeModel;
    private DocumentId documentId;
    /**
     * Root-level chapters and pages gathered by the last rebuild; both lists are cleared at the
     * start of each rebuild.
     */
    private List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
    private List<PageInfo> pages = new ArrayList<PageInfo>();

    /**
     * Constructor to initialize document item.
     *
     * @param documentId
     *            the document id.
     */
    public DocumentNode(final DocumentId documentId) {
        this.documentId = documentId;

        // Allow children field
        setAllowsChildren(true);
    }

    public DocumentId getDocumentId() {
        return documentId;
    }

    public void setModel(DocumentTreeModel treeModel) {
        this.treeModel = treeModel;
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

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public void expand() {
        // Only an empty node is filled; since the rebuild is queued, two quick expands can queue
        // two rebuilds, but each starts by removing all children and clearing the lists, so
        // nothing is duplicated.
        if (getChildCount() == 0)
            refresh();
    }

    @Override
    public void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    // Rebuild all children of the document item.
                    removeAllChildren();

                    // Used to turn each page id into its zero-based document index; an id not in
                    // the list gives -1.
                    List<PageId> docPageIds = treeModel.getDocumentPageIds();

                    chapters.clear();
                    pages.clear();
                    // Children follow the order of the model's chapter list, so root pages and
                    // root chapters interleave as they occur there; levels other than 0, 1 and 2
                    // add nothing at the root.
                    for (ChapterInfo chapterInfo : treeModel.getChapterInfos()) {
                        if (chapterInfo.getLevel() == 1) {
                            // Add root chapters.
                            chapters.add(chapterInfo);

                            // Create new chapter node and add it.
                            ChapterNode chapterNode = new ChapterNode(treeModel, documentId, chapterInfo.getId(), chapterInfo.getPageIds().size() > 0 ? chapterInfo.getPageIds().get(0) : null, chapterInfo
                                    .getTitle());
                            // Inserting through the model appends at the end and also registers
                            // the node in the model's id lookup.
                            treeModel.insertNodeInto(chapterNode, DocumentNode.this, getChildCount());
                        } else if (chapterInfo.getLevel() == 0) {
                            // Add root pages.
                            List<PageInfo> pageInfos = RepositoryCache.getChapterPageInfos(documentId, chapterInfo.getId());
                            for (PageInfo pageInfo : pageInfos) {
                                pages.add(pageInfo);

                                // Create new page node and add it.
                                PageNode pageNode = new PageNode(treeModel, documentId, null, pageInfo.getPageId(), docPageIds.indexOf(pageInfo.getPageId()),
                                        (pageInfo.getName().length() > 0) ? pageInfo.getName() : "<no name>"); //$NON-NLS-1$
                                treeModel.insertNodeInto(pageNode, DocumentNode.this, getChildCount());
                            }
                        } else if (chapterInfo.getLevel() == 2) {
                            // A level-2 chapter is shown at the root only when it has no parent;
                            // otherwise the ChapterNode of its parent lists it.
                            if (chapterInfo.getParentId() == null) {
                                // Add root chapters.
                                chapters.add(chapterInfo);

                                // Create new chapter node and add it.
                                ChapterNode chapterNode = new ChapterNode(treeModel, documentId, chapterInfo.getId(), chapterInfo.getPageIds().size() > 0 ? chapterInfo.getPageIds().get(0) : null, chapterInfo
                                        .getTitle());
                                treeModel.insertNodeInto(chapterNode, DocumentNode.this, getChildCount());
                            }
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("", ex); //$NON-NLS-1$
                } finally {
                    // Notifying in finally lets the view show whatever children were added even
                    // when the rebuild failed part way.
                    treeModel.nodeStructureChanged(DocumentNode.this);
                }
            }
        });
    }
}
