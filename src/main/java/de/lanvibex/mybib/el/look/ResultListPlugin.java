/*
 * Connects the result list to the viewer. load maps each search hit type to the entry class that
 * renders it, and the other methods supply the theme, the search switch panels, the content view,
 * the license text, the page headline and a contact menu item. formatLabel builds the page view's
 * headline either from a configured localized template, resolved by resolveTemplate against
 * document, chapter and page metadata, or as a fixed HTML table. The constructor registers the
 * plugin for message changes, so stateChanged reloads the message bundle and relabels the contact
 * item when the event source is a Locale.
 */
package de.lanvibex.mybib.el.look;

import de.lanvibex.mybib.plugin.Module;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.articlesearch.ArticleResult;
import de.lanvibex.mybib.el.chaptersearch.ChapterResult;
import de.lanvibex.mybib.el.documentsearch.DocumentResult;
import de.lanvibex.mybib.el.entitysearch.EntityResult;
import de.lanvibex.mybib.el.pagesearch.PageResult;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.el.laf.MenuProvider;
import de.lanvibex.mybib.el.laf.PluginBase;
import de.lanvibex.mybib.el.laf.SwitchPanel;
import de.lanvibex.mybib.el.laf.SwitchProvider;
import de.lanvibex.mybib.el.laf.TitledEntry;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.el.laf.ViewerContext;
import de.lanvibex.mybib.el.pageview.ImageViewerPanel;
import de.lanvibex.mybib.el.pageview.PageNavigator;
import de.lanvibex.mybib.el.query.AbstractResultItem;
import de.lanvibex.mybib.el.resultlist.SearchResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.ViewContainer;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.ResourceReader;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Standard plugin implementation.
 */
public class ResultListPlugin extends PluginBase implements Module, TitledEntry, ViewerContext, DocumentRenderer, MenuProvider, SwitchProvider, ChangeListener {
    /** Scale factor for thumbnail */
    public static final String THUMBNAIL_SCALE_KEY = "el.viewer.plugin.neutral.resultlist.thumbnail.scale";

    /** Scale quality for thumbnail */
    public static final String THUMBNAIL_QUALITY_KEY = "el.viewer.plugin.neutral.resultlist.thumbnail.quality";

	/** The theme resources. */
	private ThemeResources theme = new Resources();

	/** The contact menu item. */
	private JMenuItem contactItem = new JMenuItem();

	/** Template for display the infos in the head line of the page view. */
	private LocalizedStrings headlineTemplate = null;

    /** Display data format. */
    private static SimpleDateFormat displayDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));

    /** Storage data format. */
    private static SimpleDateFormat storageDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));

	/** Display text with an associated value. */
	public class DisplayItem {
		private String display;
		private String value;

		public DisplayItem(String display, String value) {
			this.display = display;
			this.value = value;
		}

		/**
		 * Returns only the display text, which is what Swing's default list and combo box
		 * renderers show; value is carried alongside it for the caller.
		 */
		@Override
        public String toString() {
			return display;
		}

		/**
		 * @return the display
		 */
		public String getDisplay() {
			return this.display;
		}

		/**
		 * @param display the display to set
		 */
		public void setDisplay(String display) {
			this.display = display;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Construct the plugin.
	 */
	public ResultListPlugin() {
	    Messages.addChangeListener(this);

        // The headline template is read once here, so a later change to this setting is not picked
        // up by an existing plugin.
        headlineTemplate = (LocalizedStrings)Settings.get("el.viewer.template.detailview.headline", null);
	}

    @Override
    public void initialize() throws Exception {
        super.initialize();
    }

	/**
	 * With a template, the result comes from resolveTemplate for the current language. Otherwise,
	 * the identifier and document name of data must not be null, since their lengths are read. The
	 * identifier cell is filled only when the identifier is non-empty, and an empty document name
	 * shows the noPublicationInfo message instead. Identifier and name are HTML-escaped before
	 * they are inserted.
	 */
	@Override
	public String formatLabel(DocumentData data, ChapterInfo chapter, PageInfo page) {
	    String info = "";

        if (headlineTemplate != null) {
            return resolveTemplate(headlineTemplate.get(SystemInfo.getLocale().getLanguage()), data, chapter, page);
        } else {
            // Signatur
            if(data.getIdentifier().length() > 0) {
                info += "<b>Signatur:</b> <font color=\"#00997F\"><b>" + de.lanvibex.mybib.util.Messages.escapeHtml(data.getIdentifier()) + "</b></font>";
            }

            // Inhaltsbereich
            String pub = data.getDocumentName();

            if(pub.length() == 0) {
                pub = MessageBundle.getString("CPlugin.noPublicationInfo");

                pub = "<font color=\"#00997F\"><b>" + pub + "</b></font>";
            } else {
                pub = "<b>Publikation:</b> <font color=\"#00997F\"><b>" + de.lanvibex.mybib.util.Messages.escapeHtml(pub) + "</b></font>";
            }

            // Medianummer
            String mediaNumber = data.getMediaNumber();

            // Info aufsetzen
            info = "<html><font color=\"#000000\"><table border='0' width=\"100%\">" +
                "<tr><td>" + pub + "</td><td> | <b>PPN:</b> <font color=\"#00997F\"><b>" + mediaNumber + "</b></font> | </td><td>" + info + "</td>" +
                "<tr>";

            // Infos schließen
            info += "</table></font></html>";
        }

		return info;
	}

    @Override
    public PageNavigator createRenderer(ImageViewerPanel viewer) {
        // Each call returns a new ImageToolBar bound to the given viewer panel.
        return new ImageToolBar(viewer);
    }

    @Override
    public SearchResult load(AbstractResultItem entry, DocumentAvailability copies) throws Exception {
        // Chooses the entry class by the hit's runtime type, testing DocumentResult,
        // ChapterResult, ArticleResult, PageResult and EntityResult in that order, so a hit
        // matching several types gets the first match. Every entry except the entity entry
        // receives the form from the matching getter. Any other type throws an Exception naming
        // its class.
        if(entry instanceof DocumentResult) {
            return new DocumentResultEntry(getDocumentForm(), entry.getIndexPosition(), entry.getResultPosition(), entry.getScore(), entry, entry.getAbstract(), copies);
        } else if(entry instanceof ChapterResult) {
            return new ChapterResultEntry(getChapterForm(), entry.getIndexPosition(), entry.getResultPosition(), entry.getScore(), entry, entry.getAbstract(), copies);
        } else if (entry instanceof ArticleResult) {
    	    return new ResultEntry(getArticleForm(), entry.getIndexPosition(), entry.getResultPosition(), entry.getScore(), entry, entry.getAbstract(), copies);
    	} else if(entry instanceof PageResult) {
             return new PageResultListEntry(getPageForm(), entry.getIndexPosition(), entry.getResultPosition(), entry.getScore(), entry, entry.getAbstract(), copies);
        } else if(entry instanceof EntityResult) {
            return new EntityResultEntry(entry.getIndexPosition(), entry.getResultPosition(), entry.getScore(), entry, entry.getAbstract(), copies);
        } else {
            throw new Exception("unhandled result entry class: " + entry.getClass());
        }
    }

    @Override
    public SwitchPanel getFirstSwitch() {
        // A new switch panel is created on every call, and the same holds for getSecondSwitch and
        // getContentView.
        return new ExtendedSearchPanel();
    }

    @Override
    public SwitchPanel getSecondSwitch() {
        return new SearchPanel();
    }

    @Override
    public ThemeResources getTheme() {
        return theme;
    }

    @Override
    public String getTitle() {
        return "eLS - elektronischer Lesesaal";
    }

    @Override
    public String getSubtitle() {
        return MessageBundle.getString("CPlugin.subtitle");
    }

    /**
     * @return the terms of use (HTML) from license.html beside this class, in the user's language if there is one.
     */
    @Override
    public String getLicenseText() {
        // The bytes are decoded as UTF-8. Any read failure is passed to Viewer.showError, and an
        // empty string is returned.
        try {
            return new String(ResourceReader.readLocalizedFromClasspath(ResultListPlugin.class, "license.html",
                    SystemInfo.getLocale().getLanguage()), "UTF-8");
        } catch (Exception e) {
            Viewer.showError(e);
            return "";
        }
    }

    @Override
    public ViewContainer getContentView() {
        return new de.lanvibex.mybib.el.viewer.SearchPanel();
    }

	/**
	 * @return the contact menu item.
	 */
	@Override
	public List<JMenuItem> getMenuItems() {
		// Returns a list holding only the contact item, relabelled from the current message
		// bundle.
		List<JMenuItem> items = new ArrayList<JMenuItem>();

        contactItem.setText(MessageBundle.getString("CPlugin.contact"));
        contactItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The configured contact value decides the action: a value starting with
                    // mailto opens the mail client, and any other value opens the browser. A
                    // malformed URI or an unsupported desktop action ends up in Viewer.showError.
                    String contact =
                        Settings.getString("el.viewer.contact.url", "https://www.vendor.example/kontakt/");

                    if(contact.startsWith("mailto")) {
                        Desktop.getDesktop().mail(URI.create(contact));
                    } else {
                        Desktop.getDesktop().browse(URI.create(contact));
                    }
                } catch (Exception ex) {
                    Viewer.showError(ex);
                }
            }
        });

        items.add(contactItem);

		return items;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Only events whose source is a Locale reload the bundle; all other change events are
		// ignored.
		if(e.getSource() instanceof Locale) {
			MessageBundle.loadBundle((Locale)e.getSource());

			contactItem.setText(MessageBundle.getString("CPlugin.contact"));
		}
	}

	/**
	 * Resolve the headline template.
	 *
	 * @param template the template.
	 *
	 * @return the resolved template.
	 */
	public static String resolveTemplate(String template, DocumentData data, ChapterInfo chapter, PageInfo page) {
	    // Collects placeholder values from every non-null metadata field, HTML-escapes each one,
	    // and lets Settings.resolve substitute them into template. chapter and page may be null,
	    // but data and every extra-data map that gets read must not be.
	    Map<String, String> variables = new Hashtable<String, String>();

	    // publication
	    if(data.getDocumentName() != null) {
	        variables.put("publication.metadata.title", data.getDocumentName());
	    }

        if(data.getMediaType() != null) {
            variables.put("publication.metadata.mediatype", data.getMediaType());
        }

        if(data.getIdentifier() != null) {
            variables.put("publication.metadata.identifier", data.getIdentifier());
        }

        if(data.getBarcode() != null) {
            variables.put("publication.metadata.barcode", data.getBarcode());
        }

        if(data.getEditionInfo() != null) {
            variables.put("publication.metadata.editioninfo", data.getEditionInfo());
        }

        if(data.getMediaNumber() != null) {
            variables.put("publication.metadata.medianumber", data.getMediaNumber());
        }

        if(data.getPublisherName() != null) {
            variables.put("publication.metadata.publisher", data.getPublisherName());
        }

        if(data.getVolumeDate() != null) {
            // With date parsing on, the volume date is converted from the storage format to the
            // display format, falling back to the raw string if it does not parse.
            if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
                String date = "";

                try {
                    date = displayDateFormat.format(storageDateFormat.parse(data.getVolumeDate()));
                } catch(Exception e) {
                    date = data.getVolumeDate();
                }

                variables.put("publication.metadata.year", date);
            } else {
                variables.put("publication.metadata.year", data.getVolumeDate());
            }
        }

        // publication extra data
        Iterator<String> it = data.getExtraData().keySet().iterator();

        // Extra data keys are prefixed by their level, so a publication key foo becomes
        // publication.extradata.foo.
        while(it.hasNext()) {
            String key = it.next();

            variables.put("publication.extradata." + key, data.getExtraData().get(key));
        }

        // chapter
        if(chapter != null) {
            if(chapter.getTitle() != null) {
                variables.put("chapter.metadata.title", chapter.getTitle());
            }

            // chapter extra data
            it = chapter.getExtraData().keySet().iterator();

            while(it.hasNext()) {
                String key = it.next();

                variables.put("chapter.extradata." + key, chapter.getExtraData().get(key));
            }
        }

        // page
        if(page != null) {
            if(page.getName() != null) {
                variables.put("page.metadata.name", page.getName());
            }

            if(page.getNumber() != null) {
                variables.put("page.metadata.number", page.getNumber());
            }

            // page extra data
            it = page.getExtraData().keySet().iterator();

            while(it.hasNext()) {
                String key = it.next();

                variables.put("page.extradata." + key, page.getExtraData().get(key));
            }
        }

	    // Escaping is done into a second map, so every value, extra data included, is HTML-escaped
	    // before substitution.
	    Map<String, String> escapedVariables = new Hashtable<String, String>();

	    Iterator<String> varIt = variables.keySet().iterator();

	    while(varIt.hasNext()) {
	        String key = varIt.next();

	        escapedVariables.put(key, de.lanvibex.mybib.util.Messages.escapeHtml(variables.get(key)));
	    }

		return Settings.resolve(template, escapedVariables);
	}
}
