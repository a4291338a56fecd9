/*
 * Wraps a PageTreePane and forwards tab selection, the document to show, and lookups of page ids
 * and chapters to it and its tree model.
 */
package de.lanvibex.mybib.el.tree2;

import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class TreeTabs {

    private PageTreePane tabs;

    public TreeTabs(JTabbedPane tabbedPane) {
        tabs = new PageTreePane(this);
        tabs.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    public JComponent getView() {
        return tabs;
    }

    public void selectTab(int nr) {
        tabs.select(nr);
    }

    public void setDocumentId(DocumentId documentId, List<PageId> docPageIds) {
        tabs.setDocumentId(documentId, docPageIds);
    }

    /**
     * Both getters read through the pane's current tree model rather than keeping their own
     * copies.
     */
    public List<PageId> getDocumentPageIds() {
        return tabs.getTreeModel().getDocumentPageIds();
    }

    public List<ChapterInfo> getChapterInfos() {
        return tabs.getTreeModel().getChapterInfos();
    }

}
