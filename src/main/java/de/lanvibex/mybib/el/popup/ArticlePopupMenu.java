/*
 * Builds the right-click menu for an article node in the document tree, adding each entry only
 * when its setting is switched on. Entries copy the article's text or its first page image to the
 * clipboard, open a print dialog for the article's pages, or show document metadata in a dialog.
 * The two metadata entries also need a configuration with at least one field. Each action reads
 * the document currently shown in the viewer and fetches its data through RepositoryCache when
 * clicked, not when the menu is built, and each logs any exception instead of passing it on.
 */
package de.lanvibex.mybib.el.popup;

import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.article.PageBlockRef;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.dialogs.MetadataDialog;
import de.lanvibex.mybib.dialogs.RisExportDialog;
import de.lanvibex.mybib.el.tree.ArticleNode;
import de.lanvibex.mybib.el.tree.DocumentTreeModel;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.pageimage.PageImageRenderer;
import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.util.MetadataConfig;
import de.lanvibex.mybib.util.RisMappingConfig;
import de.lanvibex.mybib.util.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Popup-Menü für Artikelknoten im Baum.
 */
public class ArticlePopupMenu extends JPopupMenu {

  private static final long serialVersionUID = 1L;

  private static final Log LOG = LogFactory.getLog(ArticlePopupMenu.class);

  /**
   * Every setting defaults to off when missing, so the menu can end up with no entries; the tree
   * only shows it when it has at least one.
   */
  public ArticlePopupMenu(final ArticleNode article, final DocumentTreeModel model, final JTree treeView) {

    super(Messages.getString("CArticlePopupMenu.article"));

    // Artikel- Text kopieren
    if (Settings.getBoolean("el.viewer.popupmenu.copytext", false)) {

      // Menu-Item
      final JMenuItem menuItem = new JMenuItem(Messages.getString("CArticlePopupMenu.copyArticleText"));
      menuItem.addActionListener(new ActionListener() {
        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent evt) {
          // Builds the text as a document header, then the article title, then the article's
          // non-title blocks grouped under page headings, and hands the result to the clipboard;
          // any exception is only logged.
          try {

            // Text kopieren
            String text = "";

            ArticleId articleId = article.getArticleId();

            // Dokument-Angaben lesen
            DocumentId documentId = Viewer.getDocumentView().getDocumentId();
            DocumentData documentInfo = RepositoryCache.getDocumentInfo(documentId);

            // Each document field is written only when present and non-empty, each followed by a
            // comma, and the document name closes the header line, so a document with only a name
            // yields just the name line.
            if (documentInfo.getMediaNumber() != null && documentInfo.getMediaNumber().length() > 0) {
              text += Messages.getString("CChapterPopupMenu.medianumber") + ": " + documentInfo.getMediaNumber() + ", ";
            }

            if (documentInfo.getIdentifier() != null && documentInfo.getIdentifier().length() > 0) {
              text += Messages.getString("CChapterPopupMenu.signature") + ": " + documentInfo.getIdentifier() + ", ";
            }

            if (documentInfo.getDocumentName() != null && documentInfo.getDocumentName().length() > 0) {
              text += Messages.getString("CChapterPopupMenu.document") + " '" + documentInfo.getDocumentName() + "'\r\n\n";
            }

            // Seiten-Liste des Dokuments
            List<PageId> pageIds = RepositoryCache.getPageIds(documentId);

            // Articles without page blocks are skipped before the id test, so only the first
            // article that has blocks and the clicked id is written; if none qualifies, the text
            // holds only the document header.
            for (ArticleInfo articleInfo : RepositoryCache.getArticleInfos(documentId)) {
              if (articleInfo.getPageBlockRefs().size() == 0) {
                continue;
              }
              if (!articleInfo.getId().equals(articleId)) {
                continue;
              }

              text += Messages.getString("CArticlePopupMenu.article") + " '" + articleInfo.getTitle() + "'\r\n";

              // Holds the page of the previous block, so a page heading is written only when the
              // page changes; title blocks are skipped before this and never start a heading.
              PageId oldPageId = null;
              // Iteriere über Seiten-Blöcke
              for (PageBlockRef pageBlockInfo : articleInfo.getPageBlockRefs()) {
                // Ohne Titel
                if ( pageBlockInfo.getBlockType().equals("title") )
                  continue;
                PageId pageId = pageBlockInfo.getPageId();
                if (oldPageId == null || !oldPageId.equals(pageId)) {
                  // The shown number is the page's index in the document's page list plus one: a
                  // page at index 2 shows as page 3, and a page missing from the list gives
                  // indexOf -1 and so page 0. With blocks on pages at index 2, 2 and 4, headings
                  // come before the first and third block only.
                  text += "\r\n\n" + Messages.getString("CArticlePopupMenu.page") + " " + (pageIds.indexOf(pageId) + 1) + "\r\n";
                }
                oldPageId = pageId;
                // The heading is already written before this lookup, so a page whose blocks are
                // all missing from the cache still gets a heading with no text after it.
                BlockView blockInfo = RepositoryCache.getBlocks(pageId).get(pageBlockInfo.getBlockId());
                if (blockInfo == null) {
                  continue;
                }
                text += blockInfo.getText() + " ";
              }
              text += "\r\n\n";
              break;
            }

            ClipboardHelper clipboardHelper = new ClipboardHelper();
            clipboardHelper.setText(text);
          }

          catch (Exception exc) {
            LOG.error("", exc);
          }
        }
      });

      // Menü-Element wird immer angehangen
      add(menuItem);

    }

    // Artikel-Bild kopieren
    if (Settings.getBoolean("el.viewer.popupmenu.copyimage", false)) {

      // Menu-Item
      final JMenuItem menuItem = new JMenuItem(Messages.getString("CArticlePopupMenu.copyArticleImage"));
      menuItem.addActionListener(new ActionListener() {
        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent evt) {
          // Rendern im Hintergrund
          new Thread() {
            /**
             * {@inheritDoc}
             */
            public void run() {

              // Rendering runs on its own thread so the click handler returns at once; a progress
              // task is registered first and removed in the finally block whether rendering
              // succeeds or fails.
              StatusBar.ProgressEntry p = null;

              try {

                p = Viewer.getEventTracker().addTask(Messages.getString("CArticlePopupMenu.copyArticleImageToClipboard"), -1, 100);

                final ArticleId articleId = article.getArticleId();

                LinkedHashMap<PageId, BufferedImage> pageImages = PageImageRenderer.renderPageImages(Viewer.getDocumentView()
                    .getDocumentId(), articleId, false, false);

                // The loop ends after its first pass, so only the image of the first page in the
                // map's insertion order reaches the clipboard; an article rendered to three pages
                // copies just the first, and an empty map copies nothing.
                for (Iterator<PageId> pageIdEntries = pageImages.keySet().iterator(); pageIdEntries.hasNext();) {
                  PageId pageId = pageIdEntries.next();
                  BufferedImage bufferedImage = pageImages.get(pageId);

                  ClipboardHelper cbr = new ClipboardHelper();
                  cbr.setTransferable(new ClipboardHelper.ImageSelection(bufferedImage));

                  break;
                }

              }
              catch (Exception e) {
                LOG.error("", e);
                return;
              }

              finally {
                // Fortschritt deaktivieren
                Viewer.getEventTracker().removeTask(p);
              }
            }
          }.start();
        }
      });

      // Menü-Element wird immer angehangen
      add(menuItem);

    }

    // Drucken
    if (Settings.getBoolean("el.viewer.print.enabled", false)) {

      // Print Menu-Item
      final JMenuItem menuItem = new JMenuItem(Messages.getString("CArticlePopupMenu.printArticle"));
      menuItem.addActionListener(new ActionListener() {
        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent evt) {
          // The range is the article's own page unless a chapter with pages has an id equal to the
          // article id; then it runs from that chapter's first to its last page, so chapter pages
          // p4, p5, p6 give the range p4 to p6.
          try {

            // Lese Dokument
            final DocumentId documentId = Viewer.getDocumentView().getDocumentId();

            PageId fromPageId = article.getPageId();
            PageId toPageId = fromPageId;

            ArticleId articleId = article.getArticleId();

            // Erste und letzte Seite des zugehörigen Kapitels
            for (ChapterInfo chapterInfo : RepositoryCache.getChapterInfos(documentId)) {
              if (chapterInfo.getPageIds().size() == 0) {
                continue;
              }
              if (chapterInfo.getId().equals(articleId)) {
                fromPageId = chapterInfo.getPageIds().get(0);
                toPageId = chapterInfo.getPageIds().get(chapterInfo.getPageIds().size() - 1);
                break;
              }
            }

            new PrintDialog(Viewer.getMainFrame(), true, documentId, fromPageId, toPageId).setVisible(true);
          }

          catch (Exception exc) {
            LOG.error("", exc);
          }
        }
      });

      // Menü-Element wird immer angehangen
      add(menuItem);

    }

    // Kopiere Metadaten
    try {
      // The whole block sits in a try, so a failure while reading the setting or configuration
      // only drops this entry and keeps the entries already added.
      if (Settings.getBoolean("el.viewer.popupmenu.copymetadata", false)) {

        // Metadatenkonfiguration vorhanden
        MetadataConfig metaCfg = MetadataConfig.readFromString((String)Settings.get("el.viewer.metadata.dialog.configuration", null));
        // A null configuration is replaced by a default one; the entry is added only if the
        // configuration lists at least one field.
        if (metaCfg == null) {
          metaCfg = new MetadataConfig();
        }

        if (metaCfg.field.size() > 0) {

          // A separator is added only after earlier entries, so the menu never starts with one.
          if (getSubElements().length > 0) {
            this.addSeparator();
          }

          // Menu-Item
          final JMenuItem menuItem = new JMenuItem(Messages.getString("CChapterPopupMenu.showMetadata"));
          menuItem.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
            public void actionPerformed(ActionEvent evt) {
              // Starts from an empty map and replaces it with the extra data of the first chapter
              // that has pages and shares the article's id; the null check covers a chapter
              // without extra data, so the dialog always gets a map.
              try {

                // Lese Dokument
                final DocumentId documentId = Viewer.getDocumentView().getDocumentId();

                // Lese Kapitelinfos
                Map<String, String> extraItems = new Hashtable<String, String>();

                ArticleId articleId = article.getArticleId();

                // Zusatzdaten des zugehörigen Kapitels
                for (ChapterInfo chapterInfo : RepositoryCache.getChapterInfos(documentId)) {
                  if (chapterInfo.getPageIds().size() == 0) {
                    continue;
                  }
                  if (chapterInfo.getId().equals(articleId)) {
                    extraItems = chapterInfo.getExtraData();
                    break;
                  }
                }

                if (extraItems == null) {
                  extraItems = new Hashtable<String, String>();
                }

                new MetadataDialog(extraItems);
              }

              catch (Exception exc) {
                LOG.error("", exc);
              }
            }
          });

          // Menü-Element wird immer angehangen
          add(menuItem);
        }
      }
    }
    catch (Exception exc) {
      LOG.error("", exc);
    }

    // Kopiere RIS-Metadaten
    try {
      if (Settings.getBoolean("el.viewer.popupmenu.copyrismetadata", false)) {

        // Metadatenkonfiguration vorhanden
        RisMappingConfig metaCfg = RisMappingConfig.readFromString((String)Settings.get(
            "el.viewer.metadata.ris.mapping.configuration", null));
        if (metaCfg == null) {
          metaCfg = new RisMappingConfig();
        }

        if (metaCfg.field.size() > 0) {

          if (getSubElements().length > 0) {
            this.addSeparator();
          }

          // Menu-Item
          final JMenuItem menuItem = new JMenuItem(Messages.getString("CChapterPopupMenu.showRisMetadata"));
          menuItem.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
            public void actionPerformed(ActionEvent evt) {
              try {
                // Finde Metadaten
                DocumentData documentInfo = RepositoryCache.getDocumentInfo(Viewer.getDocumentView().getDocumentId());

                // The map is a Hashtable, which rejects null values, so each document field goes
                // through putIfNotNull; the extra data is copied last and replaces any entry with
                // the same key, such as title.
                Map<String, String> items = new Hashtable<String, String>();

                putIfNotNull(items, "title", documentInfo.getDocumentName());
                putIfNotNull(items, "medianumber", documentInfo.getMediaNumber());
                putIfNotNull(items, "identifier", documentInfo.getIdentifier());
                putIfNotNull(items, "edition", documentInfo.getEditionInfo());
                putIfNotNull(items, "year", documentInfo.getVolumeDate());

                items.putAll(documentInfo.getExtraData());

                new RisExportDialog(items);
              }

              catch (Exception exc) {
                LOG.error("", exc);
              }
            }
          });

          // Menü-Element wird immer angehangen
          add(menuItem);
        }
      }
    }
    catch (Exception exc) {
      LOG.error("", exc);
    }

  }

  /**
   * Skips a null value entirely, so an earlier entry for the same key stays as it was.
   */
  private static void putIfNotNull(Map<String, String> map, String key, String value) {
    if (value != null) {
      map.put(key, value);
    }
  }

}
