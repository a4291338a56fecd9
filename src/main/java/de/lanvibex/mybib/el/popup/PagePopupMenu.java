/*
 * Builds the context menu for one page, offered from the trees or, through the page-and-number
 * constructor, from thumbnails. Each entry is added only when its boolean setting is true, and
 * every setting defaults to false, so with no configuration the menu is empty. The entries copy
 * the page's text, rendered image or viewer URL to the clipboard, open a print dialog for that
 * page, or show its page metadata. Each action reads the document from the viewer's current
 * document id at click time and the page from the node, and failures are logged rather than shown
 * to the user.
 */
package de.lanvibex.mybib.el.popup;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.dialogs.MetadataDialog;
import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.el.tree.DocumentTreeModel;
import de.lanvibex.mybib.el.tree.PageNode;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.util.MetadataConfig;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Page popup menu.
 *
 */
public class PagePopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog(PagePopupMenu.class);

    /**
     * Constructor to build popup menu.
     *
     * @param pageNode
     *            the page node.
     * @param treeModel
     *            the tree model.
     * @param tree
     *            the tree.
     */
    /**
     * Constructor to build the popup menu of a page shown outside the trees
     * (thumbnails).
     *
     * @param pageId
     *            the page.
     * @param pageNr
     *            the index of the page in the document (0 = first page).
     */
    public PagePopupMenu(final PageId pageId, final int pageNr) {
        // Delegates to the node-based constructor, building a PageNode from the viewer's current
        // document id, the page and its index; the tree model and tree are passed as null.
        this(new PageNode(null, Viewer.getDocumentView().getDocumentId(), pageId, pageNr), null, null);
    }

    public PagePopupMenu(final PageNode pageNode, final DocumentTreeModel treeModel, JTree tree) {
        // The localized page title becomes the popup's label.
        super(Messages.getString("CPagePopupMenu.pageTitle")); //$NON-NLS-1$

        // Context menu copy to clipboard
        if (Settings.getBoolean("el.viewer.popupmenu.copytext", false)) {
            JMenuItem item = new JMenuItem(Messages.getString("CPagePopupMenu.copyPageText")); //$NON-NLS-1$
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The text is built as media number, signature and document name (each
                        // only when non-empty), then a page line, then every text block of the
                        // page.
                        String text = ""; //$NON-NLS-1$

                        DocumentId documentId = Viewer.getDocumentView().getDocumentId();
                        DocumentData documentData = RepositoryCache.getDocumentInfo(documentId);
                        if ((documentData.getMediaNumber() != null) && (documentData.getMediaNumber().length() > 0))
                            text += Messages.getString("CPagePopupMenu.mediaNumber") + documentData.getMediaNumber() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
                        if ((documentData.getIdentifier() != null) && (documentData.getIdentifier().length() > 0))
                            text += Messages.getString("CPagePopupMenu.signature") + documentData.getIdentifier() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
                        if ((documentData.getDocumentName() != null) && (documentData.getDocumentName().length() > 0))
                            text += Messages.getString("CPagePopupMenu.document") + documentData.getDocumentName() + "'\r\n\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                        PageId pageId = pageNode.getPageId();
                        List<PageId> docPageIds = RepositoryCache.getPageIds(documentId);

                        // The page number is the page's position in the document's page list plus
                        // one, so the third id gives 3; a page not in the list makes indexOf
                        // return -1 and shows 0.
                        text += Messages.getString("CPagePopupMenu.page") + (docPageIds.indexOf(pageId) + 1) + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                        Map<?, BlockView> textBlocks = RepositoryCache.getBlocks(pageId);
                        for (BlockView blockView : textBlocks.values()) {
                            // Each block is followed by one space, so the copied text ends with a
                            // space whenever the page has blocks.
                            text += blockView.getText() + " "; //$NON-NLS-1$
                        }

                        new ClipboardHelper().setText(text);
                    } catch (Exception ex) {
                        // An exception before setText leaves the clipboard unchanged; it is only
                        // logged.
                        LOG.error("", ex); //$NON-NLS-1$
                    }
                }
            });
            this.add(item);
        }

        // Context menu copy image to clipboard
        if (Settings.getBoolean("el.viewer.popupmenu.copyimage", false)) {
            JMenuItem item = new JMenuItem(Messages.getString("CPagePopupMenu.copyPageImage")); //$NON-NLS-1$
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Rendering runs on its own thread so the Swing event thread, which delivers
                    // this action, is not blocked; the clipboard is filled from that thread once
                    // rendering finishes.
                    Thread runner = new Thread() {
                        @Override
                        public void run() {
                            StatusBar.ProgressEntry progressEntry = null;
                            try {
                                // The task shows the copy in the status bar while the page
                                // renders, and the finally block removes it even when rendering
                                // fails.
                                progressEntry = Viewer.getEventTracker().addTask(Messages.getString("CPagePopupMenu.copyPageImageToClipboard"), -1, 100); //$NON-NLS-1$
                                PageId pageId = pageNode.getPageId();
                                ResourceId pageImageId = new ResourceId(pageId.getId());
                                // The image resource id reuses the page id's value; scale and
                                // quality are read from settings with 1.0 as the default for both.
                                ImageData imageData = RepositoryCache.renderPage(pageImageId, Settings.getFloat("el.viewer.image.scale", 1.f), Settings.getFloat("el.viewer.image.quality", 1.0f));
                                new ClipboardHelper().setTransferable(new ClipboardHelper.ImageSelection(imageData.getImage()));
                            } catch (Exception ex) {
                                LOG.error("", ex); //$NON-NLS-1$
                            } finally {
                                Viewer.getEventTracker().removeTask(progressEntry);
                            }
                        }
                    };
                    runner.start();
                }
            });
            this.add(item);
        }

        // Context menu copy url to clipboard
        if (Settings.getBoolean("el.viewer.popupmenu.copyurl", false)) {
            JMenuItem item = new JMenuItem(Messages.getString("CPagePopupMenu.copyUrl")); //$NON-NLS-1$
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        ClipboardHelper clipboardHelper = new ClipboardHelper();
                        // The copied URL has the form <context>/documentviewer/open/<media
                        // number>/pageNr/<n>, where n is the node's zero-based page number plus
                        // one, so pageNr 4 yields .../pageNr/5; SystemInfo.getContextUrl() is
                        // passed as the setting's default.
                        String contextUrl = Settings.getString("el.viewer.context.url", SystemInfo.getContextUrl()) + "/documentviewer"; //$NON-NLS-1$ //$NON-NLS-2$
                        DocumentData documentData = RepositoryCache.getDocumentInfo(Viewer.getDocumentView().getDocumentId());
                        clipboardHelper.setText(contextUrl
                                + "/open/" + documentData.getMediaNumber() //$NON-NLS-1$
                                + "/pageNr/" + (pageNode.getPageNr() + 1)); //$NON-NLS-1$
                    } catch (Exception ex) {
                        LOG.error("", ex); //$NON-NLS-1$
                    }
                }
            });
            this.add(item);
        }

        // Print Document
        if (Settings.getBoolean("el.viewer.print.enabled", false)) {
            JMenuItem item = new JMenuItem(Messages.getString("CPagePopupMenu.print")); //$NON-NLS-1$
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DocumentId documentId = Viewer.getDocumentView().getDocumentId();
                        PageId pageFirstId = pageNode.getPageId();
                        // The clicked page is passed as both first and last page id, so the
                        // requested range is that single page.
                        new PrintDialog(Viewer.getMainFrame(), true, documentId, pageFirstId, pageFirstId).setVisible(true);
                    } catch (Exception ex) {
                        LOG.error("", ex); //$NON-NLS-1$
                    }
                }
            });
            this.add(item);
        }

        // Context menu show page metadata
        try {
            // The outer try keeps a bad metadata configuration from aborting the constructor; the
            // error is logged and the entries already added stay in the menu.
            if (Settings.getBoolean("el.viewer.popupmenu.copymetadata", false)) {
                String configXml = (String) Settings.get("el.viewer.metadata.dialog.configuration", null);
                // A null parse result is replaced by a default configuration, and the item is
                // added only when the configuration lists at least one field.
                MetadataConfig metadataConfig = MetadataConfig.readFromString(configXml);
                if (metadataConfig == null)
                    metadataConfig = new MetadataConfig();
                if (metadataConfig.field.size() > 0) {
                    // Is there already a menu? Put a separator in between.
                    if (this.getSubElements().length > 0)
                        this.addSeparator();
                    JMenuItem item = new JMenuItem(Messages.getString("CPagePopupMenu.showMetadata")); //$NON-NLS-1$
                    item.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            try {
                                DocumentId documentId = Viewer.getDocumentView().getDocumentId();
                                PageId pageId = pageNode.getPageId();

                                Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentId);

                                // If the page is missing from the document's page infos, pageInfo
                                // is null, the resulting exception is caught and logged, and no
                                // dialog is created.
                                PageInfo pageInfo = pageInfos.get(pageId);
                                Map<String, String> extraData = pageInfo.getExtraData();
                                // A page without extra data gets an empty table so the dialog
                                // always receives a map.
                                if (extraData == null)
                                    extraData = new Hashtable<String, String>();

                                new MetadataDialog(extraData);
                            } catch (Exception ex) {
                                LOG.error("", ex); //$NON-NLS-1$
                            }
                        }
                    });
                    this.add(item);
                }
            }
        } catch (Exception ex) {
            LOG.error("", ex); //$NON-NLS-1$
        }
    }
}
