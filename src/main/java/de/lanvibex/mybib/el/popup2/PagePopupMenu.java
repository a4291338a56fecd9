/*
 * Builds the context menu for one page node in the document tree, adding each entry only when its
 * setting is on, and every such setting defaults to off. Entries copy the page's text or a
 * rendered image to the clipboard, copy a URL that opens the page, print the page, or show its
 * metadata. Each action reads the current document id from the viewer and the page id from the
 * captured node when clicked, then queries RepositoryCache. Failures inside an action are logged
 * and the click otherwise does nothing.
 */
package de.lanvibex.mybib.el.popup2;

import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.tree2.DocumentTreeModel;
import de.lanvibex.mybib.el.tree2.PageNode;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.dialogs.MetadataDialog;
import de.lanvibex.mybib.cache.RepositoryCache;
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
 * Popup menu for page nodes
 */
public class PagePopupMenu extends JPopupMenu {

	/** Log */
	private static final Log LOG = LogFactory.getLog(PagePopupMenu.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param pageNode
	 * @param treeModel
	 * @param tree
	 */
	public PagePopupMenu(final PageNode pageNode, DocumentTreeModel treeModel, JTree tree) {
		super(Messages.getString("CPagePopupMenu.pageTitle"));
		if (Settings.getBoolean("el.viewer.popupmenu.copytext", false)) {
			JMenuItem copyItem = new JMenuItem(Messages.getString("CPagePopupMenu.copyPageText"));
			copyItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// The header collects the media number, signature and document name, each
						// included only when non-null and non-empty, so a document with only a
						// name yields just the name segment followed by line breaks.
						String info = "";
						DocumentId documentId = Viewer.getDocumentView().getDocumentId();
						DocumentData documentInfo = RepositoryCache.getDocumentInfo(documentId);
						if (documentInfo.getMediaNumber() != null && documentInfo.getMediaNumber().length() > 0) {
							info += Messages.getString("CPagePopupMenu.mediaNumber") + documentInfo.getMediaNumber() + ", ";
						}
						if (documentInfo.getIdentifier() != null && documentInfo.getIdentifier().length() > 0) {
							info += Messages.getString("CPagePopupMenu.signature") + documentInfo.getIdentifier() + ", ";
						}
						if (documentInfo.getDocumentName() != null && documentInfo.getDocumentName().length() > 0) {
							info += Messages.getString("CPagePopupMenu.document") + documentInfo.getDocumentName() + "'\r\n\n";
						}
						PageId pageId = pageNode.getPageId();
						List<PageId> pageIds = RepositoryCache.getPageIds(documentId);
						// The position comes from the page's index in the document's page list
						// plus one, so index 2 prints 3; a page missing from the list gives -1 and
						// so prints 0.
						info += Messages.getString("CPagePopupMenu.page") + (pageIds.indexOf(pageId) + 1) + "\r\n";
						String text = info;
						Map<?, BlockView> blocks = RepositoryCache.getBlocks(pageId);
						// Block texts are joined in the map's iteration order, each followed by a
						// space, after the header.
						for (BlockView blockView : blocks.values()) {
							text += blockView.getText() + " ";
						}
						ClipboardHelper helper = new ClipboardHelper();
						helper.setText(text);
					} catch (Exception e3) {
						LOG.error("", e3); //$NON-NLS-1$
					}
				}
			});
			add(copyItem);
		}

		if (Settings.getBoolean("el.viewer.popupmenu.copyimage", false)) {
			JMenuItem copyImageItem = new JMenuItem(Messages.getString("CPagePopupMenu.copyPageImage"));
			copyImageItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Rendering runs on a separate thread, so the Swing event thread stays free
					// while the image is produced and a progress task is shown.
					new Thread() {
						@Override
						public void run() {
							StatusBar.ProgressEntry progressEntry = null;
							try {
								progressEntry = Viewer.getEventTracker().addTask(Messages.getString("CPagePopupMenu.copyPageImageToClipboard"), -1, 100);
								PageId pageId = pageNode.getPageId();
								ResourceId resId = new ResourceId(pageId.getId());
								// Scale and quality come from settings and both default to 1.0.
								float scale = Settings.getFloat("el.viewer.image.scale", 1.0f);
								float quality = Settings.getFloat("el.viewer.image.quality", 1.0f);
								ImageData imageData = RepositoryCache.renderPage(resId, scale, quality);
								ClipboardHelper helper = new ClipboardHelper();
								ClipboardHelper.ImageSelection data = new ClipboardHelper.ImageSelection(imageData.getImage());
								helper.setTransferable(data);
							} catch (Exception e2) {
								LOG.error("", e2); //$NON-NLS-1$
							} finally {
								// The task is removed in finally so the progress entry disappears
								// even when rendering fails; progressEntry stays null if addTask
								// itself threw.
								Viewer.getEventTracker().removeTask(progressEntry);
							}
						};
					}.start();
				}
			});
			add(copyImageItem);
		}

		if (Settings.getBoolean("el.viewer.popupmenu.copyurl", false)) {
			JMenuItem copyUrlItem = new JMenuItem(Messages.getString("CPagePopupMenu.copyUrl"));
			copyUrlItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						ClipboardHelper helper = new ClipboardHelper();
						// The URL is the context URL plus the viewer path, the media number and
						// the page number plus one; with a page number of 0 and media number M it
						// ends in /documentviewer/open/M/pageNr/1.
						final String context = Settings.getString("el.viewer.context.url", SystemInfo.getContextUrl());
						final String viewerServletPath = "/documentviewer";
						final String openDocumentPart = "/open";
						StringBuffer buffer = new StringBuffer();
						buffer.append(context);
						buffer.append(viewerServletPath);
						buffer.append(openDocumentPart);
						DocumentId documentId = Viewer.getDocumentView().getDocumentId();
						DocumentData documentInfo = RepositoryCache.getDocumentInfo(documentId);
						buffer.append("/");
						buffer.append(documentInfo.getMediaNumber());
						buffer.append("/pageNr/");
						buffer.append(pageNode.getPageNr() + 1);
						helper.setText(buffer.toString());
					} catch (Exception e3) {
						LOG.error("", e3); //$NON-NLS-1$
					}
				}
			});
			add(copyUrlItem);
		}

		if (Settings.getBoolean("el.viewer.print.enabled", false)) {
			JMenuItem printItem = new JMenuItem(Messages.getString("CPagePopupMenu.print"));
			printItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						DocumentId documentId = Viewer.getDocumentView().getDocumentId();
						PageId pageId = pageNode.getPageId();
						// The same page id is passed as both range ends, so the dialog starts with
						// just this page.
						new PrintDialog(Viewer.getMainFrame(), true, documentId, pageId, pageId).setVisible(true);
					} catch (Exception e2) {
						LOG.error("", e2); //$NON-NLS-1$
					}
				}
			});
			add(printItem);
		}

		// Wrapping the whole metadata section means a failure while reading the configuration is
		// logged and the menu is simply built without the metadata entry.
		try {
			if (Settings.getBoolean("el.viewer.popupmenu.copymetadata", false)) {
				// The configuration string is read from settings; a null result from
				// readFromString falls back to a default MetadataConfig.
				MetadataConfig config = MetadataConfig.readFromString((String) Settings.get("el.viewer.metadata.dialog.configuration", null));
				// fall back to default configuration
				if (config == null) {
					config = new MetadataConfig();
				}
				// The entry appears only when the configuration defines at least one field.
				if (config.field.size() > 0) {
					// A separator is added only when earlier entries exist, so a menu holding only
					// the metadata entry starts without a leading separator.
					if (getSubElements().length > 0) {
						addSeparator();
					}
					JMenuItem metadataItem = new JMenuItem(Messages.getString("CPagePopupMenu.showMetadata"));
					metadataItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								DocumentId documentId = Viewer.getDocumentView().getDocumentId();
								PageId pageId = pageNode.getPageId();
								Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentId);
								// A page with no entry in the info map leaves pageInfo null, and
								// the resulting exception is caught and logged below.
								PageInfo pageInfo = pageInfos.get(pageId);
								Map extraData = pageInfo.getExtraData();
								// An empty Hashtable replaces missing extra data, so the dialog
								// always receives a map.
								if (extraData == null) {
									extraData = new Hashtable();
								}
								new MetadataDialog(extraData);
							} catch (Exception e2) {
								LOG.error("", e2); //$NON-NLS-1$
							}
						}
					});
					add(metadataItem);
				}
			}
		} catch (Exception e3) {
			LOG.error("", e3); //$NON-NLS-1$
		}
	}
}
