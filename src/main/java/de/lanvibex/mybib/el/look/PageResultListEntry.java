/*
 * Builds one page hit in a search result list. The constructor copies the page's fields out of a
 * PageResult and adjusts the abstract and the numeric fields; getPanel later turns them into a
 * Swing panel. getPanel checks search, read and print access for the document unless unrestricted
 * search is configured. It then fills a map of named text variables and a map of component holders
 * for the permission icons, thumbnail and star rating, and hands both to LayoutBuilder with the
 * form given at construction. The panel is built once and cached, so values changed through the
 * setters only show if they are set before the first getPanel call.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.pagesearch.PageResult;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.resultlist.PageLinkResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.pageimage.ImageLoader;
import de.lanvibex.mybib.pageimage.ImageTarget;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry Panel for the result list
 */
public class PageResultListEntry extends AbstractStarRating implements PageLinkResult {
    /**
     * Used only to log failures while building the panel or loading a thumbnail.
     */
    private static final Log LOG = LogFactory.getLog(PageResultListEntry.class);

    /** position in whole result list */
    protected int indexPosition = 0;

    /** local position in result list starting with 1*/
    protected int resultPosition = 0;

    /** abstract text */
    protected String abstr = "";

    /** publication date */
    protected String numDate = "";

    /** document id */
    protected DocumentId documentId;

    /** page id */
    protected PageId pageId;

    /** page text */
    protected String text = "";

    /** page text regions */
    protected byte[] textRegions = null;

    /** relevancy score */
    protected float score = 0.0F;

    /** media number */
    protected String medianumber = "";

    /** publication signature */
    protected String signature = "";

    /** publication title */
    protected String title = "";

    /** number of pages */
    protected int numberOfPages = -1;

    /** number of page */
    protected int pageNr = -1;

    /** the panel */
    private JPanel panel = null;

    /** enable viewer counter */
    private boolean viewCounterEnabled = false;

    /** document copies available */
    private DocumentAvailability copies;

    /** context */
    private Form viewContext;

    /** display format */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));

    /** storage format */
    private SimpleDateFormat storageDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));

    /**
     * The result must be a PageResult, or the cast below throws ClassCastException. abstr must not
     * be null, since its length is read. The page count and page number stay -1 when their fields
     * are absent, and a non-numeric value makes Integer.parseInt throw NumberFormatException out
     * of the constructor. copies is read only by getPanel, and only when the view counter setting
     * is on.
     */
    public PageResultListEntry(Form viewContext, int indexPosition, int resultPosition, float score, ResultItem result, String abstr, DocumentAvailability copies) {
        this.viewContext = viewContext;

        PageResult pageResult = (PageResult)result;

        this.indexPosition = indexPosition;
        this.resultPosition = resultPosition;

        this.score = score;

        this.numDate = pageResult.getNumDate();
        this.documentId = pageResult.getDocumentId();
        this.pageId = pageResult.getPageId();
        this.text = pageResult.getText();
        this.textRegions = pageResult.getTextRegions();

        this.abstr = abstr;

        this.copies = copies;

        // media number
        this.medianumber = pageResult.getField("document_medianumber");

        // An empty abstract falls back to the full page text, which the next step then trims.
        if(this.abstr.length() == 0) {
            this.abstr = this.text;
        }

        // trim to 1000 characters
        if(this.abstr.length() > 1000) {
            // Keeps the first 1000 characters: a 1500-character page text is shown as characters 0
            // to 999, and shorter strings are kept whole.
            this.abstr = this.abstr.substring(0, 1000);
        }

        // document signature and title
        this.signature = pageResult.getSignature();
        this.title = pageResult.getTitle();

        // number of pages
        String num_pages = pageResult.getField("document_numberofpages");

        if(num_pages != null) {
            // document_numberofpages must hold a plain integer when present; when it is absent the
            // -1 default is kept, and that is what getPanel prints.
            this.numberOfPages = Integer.parseInt(num_pages);
        }

        // page number
        String pagenrStr = pageResult.getField("page_pagenr");

        if(pagenrStr != null) {
            // Same rule as the page count: a missing page_pagenr keeps -1.
            this.pageNr = Integer.parseInt(pagenrStr);
        }

        // enable view counter
        this.viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter", false);
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return this.signature;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return the number of pages
     */
    public int getNumberOfPages() {
        return this.numberOfPages;
    }

    @Override
    public int getIndexPosition() {
        return this.indexPosition;
    }

    public void setIndexPosition(int position) {
        this.indexPosition = position;
    }

    /**
     * @return the resultPosition
     */
    public int getResultPosition() {
        return this.resultPosition;
    }

    /**
     * @param position the resultPosition to set
     */
    public void setResultPosition(int position) {
        this.resultPosition = position;
    }

    public float getScore() {
        return this.score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getNumDate() {
        return this.numDate;
    }

    /**
     * When el.viewer.docdate.parse is on, getPanel expects this value in the storage date format;
     * other strings are shown unchanged.
     */
    public void setNumDate(String numDate) {
        this.numDate = numDate;
    }

    @Override
    public DocumentId getDocumentId() {
        return this.documentId;
    }

    public void setDocumentId(DocumentId docid) {
        this.documentId = docid;
    }

    @Override
    public PageId getPageId() {
        return this.pageId;
    }

    public void setPageId(PageId pageid) {
        this.pageId = pageid;
    }

    /**
     * Returns the abstract after the constructor's fallback to page text and its 1000-character
     * cut; setAbstract bypasses both.
     */
    public String getAbstract() {
        return this.abstr;
    }

    public void setAbstract(String abstr) {
        this.abstr = abstr;
    }

    @Override
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public byte[] getTextRegions() {
        return this.textRegions;
    }

    /**
     * Builds the panel on the first call and returns the same instance afterwards. It is
     * synchronized, so concurrent first calls build it only once.
     */
    @Override
    public synchronized JPanel getPanel() {
        if(this.panel != null) {
            return this.panel;
        }

        try {
            Viewer.getTheme();

            // variables feeds the form's text placeholders. holders maps placeholder names to
            // components, and each holder creates its component in resetToLabel by calling
            // setComponent.
            Hashtable<String, String> variables = new Hashtable<String, String>();
            Map<String, ComponentHolder> holders = new Hashtable<String, ComponentHolder>();

            final PermissionAction readPermission;
            // With unrestricted search configured, read counts as allowed and no access checks
            // run. The permission variables and the permission_icons holder are then left out
            // entirely.
            if (Settings.getBoolean("el.viewer.search.unrestricted", false)) {
                readPermission = PermissionAction.ALLOW;
            } else {
                final PermissionAction searchPermission;
                final PermissionAction printPermission;
                // Three checks are made per document. Their results are final so the icon holder
                // below can capture them.
                searchPermission = RestrictedAccessManager.checkDocumentAccess(this.documentId, PermissionRegistry.DOCUMENT_SEARCH);
                readPermission = RestrictedAccessManager.checkDocumentAccess(this.documentId, PermissionRegistry.DOCUMENT_READ);
                printPermission = RestrictedAccessManager.checkDocumentAccess(this.documentId, PermissionRegistry.DOCUMENT_PRINT);

                // Each permission variable is set only when that permission is allowed; a denied
                // permission leaves its placeholder unset.
                if(searchPermission.equals(PermissionAction.ALLOW)) {
                    putVariable(variables, "permission_search", Messages.getString("CPageResultListEntry.searchingAllowed"));
                }

                if(readPermission.equals(PermissionAction.ALLOW)) {
                    putVariable(variables, "permission_read", Messages.getString("CPageResultListEntry.readingAllowed"));
                }

                if(printPermission.equals(PermissionAction.ALLOW)) {
                    putVariable(variables, "permission_print", Messages.getString("CPageResultListEntry.printingAllowed"));
                }

                // The icon column stacks search, read and print in rows 1, 3 and 5 of a
                // 22px/5px/22px/5px/22px layout. Each row shows either the allowed or the
                // not-allowed image.
                holders.put("permission_icons", new ComponentHolder() {
                    @Override
                    public void resetToLabel() {
                        // Icons are loaded from the classpath next to Resources every time the
                        // holder is reset.
                        ImageIcon readAllowed = new ImageIcon(Resources.class.getResource("icon_read_allowed.png"));
                        ImageIcon readNotAllowed = new ImageIcon(Resources.class.getResource("icon_read_not_allowed.png"));
                        ImageIcon searchAllowed = new ImageIcon(Resources.class.getResource("icon_search_allowed.png"));
                        ImageIcon searchNotAllowed = new ImageIcon(Resources.class.getResource("icon_search_not_allowed.png"));
                        ImageIcon printAllowed = new ImageIcon(Resources.class.getResource("icon_print_allowed.png"));
                        ImageIcon printNotAllowed = new ImageIcon(Resources.class.getResource("icon_print_not_allowed.png"));

                        CellConstraints cc = new CellConstraints();

                        FormLayout layout = new FormLayout("pref",
                        "22px, 5px, 22px, 5px, 22px");

                        PanelBuilder panelBuilder = new PanelBuilder(layout);

                        //------------- icons -----------------

                        if(searchPermission.equals(PermissionAction.ALLOW)) {
                            JLabel label = new JLabel(searchAllowed);

                            panelBuilder.add(label, cc.xy(1, 1));
                        } else {
                            JLabel label = new JLabel(searchNotAllowed);

                            panelBuilder.add(label, cc.xy(1, 1));
                        }

                        //-------

                        if(readPermission.equals(PermissionAction.ALLOW)) {
                            JLabel label = new JLabel(readAllowed);

                            panelBuilder.add(label, cc.xy(1, 3));
                        } else {
                            JLabel label = new JLabel(readNotAllowed);

                            panelBuilder.add(label, cc.xy(1, 3));
                        }

                        //-------

                        if(printPermission.equals(PermissionAction.ALLOW)) {
                            JLabel label = new JLabel(printAllowed);

                            panelBuilder.add(label, cc.xy(1, 5));
                        } else {
                            JLabel label = new JLabel(printNotAllowed);

                            panelBuilder.add(label, cc.xy(1, 5));
                        }

                        setComponent(panelBuilder.getPanel());
                    }
                });
            }

            // thumbnail
            if(readPermission.equals(PermissionAction.ALLOW)) {
                holders.put("page_thumbnail", new ComponentHolder() {
                    @Override
                    public void resetToLabel()
                    {
                        try
                            {
                            // pageId
                            ResourceId mediaAssetId = RepositoryCache.getMediaAssetId(PageResultListEntry.this.pageId);

                            final JLabel thumbLabel = new JLabel();

                            // The empty label is registered with a fixed preferred size before
                            // loading starts, so it already holds its slot in the layout while the
                            // image arrives later.
                            setComponent(thumbLabel);

                            thumbLabel.setPreferredSize(new Dimension(PageResultListEntry.thumbWidth, PageResultListEntry.thumbHeight));

                            Thread loaderThread;
                            // Each thumbnail is loaded on its own named thread, so building the
                            // panel does not wait for the image. When the ImageTarget receives the
                            // image, the label shows it as an icon and the whole result view is
                            // repainted.
                            loaderThread = new Thread(
                                    new ImageLoader(mediaAssetId, PageResultListEntry.thumbWidth, PageResultListEntry.thumbHeight, PageResultListEntry.thumbQuality,
                                            new ImageTarget() {
                                        @Override
                                        public void setImage(Image image) {
                                            thumbLabel.setIcon(new ImageIcon(image));
                                            Viewer.getResultView().getPanel().repaint();
                                        }
                                    }), "image retriever " + mediaAssetId);
                            loaderThread.start();
                        } catch(Exception e) {
                            LOG.error("", e);
                        }
                    }
                });
            }

            // rating
            if (!Viewer.getInstance().getSearchPanel().isSearching()) {
                holders.put("relevance", createStarRating(getScore()));
            }

            // date
            String numberdate = getNumDate();

            // A null or empty date becomes an empty string. Otherwise, with
            // el.viewer.docdate.parse on, the date is parsed in the storage format and reformatted
            // for display, so with the defaults a yyyyMMdd string becomes dd.MM.yyyy. A parse
            // failure falls back to the raw value.
            if(numberdate != null && numberdate.length() != 0) {
                if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
                    try {
                        numberdate = displayDateFormat.format(storageDateFormat.parse(numberdate));
                    } catch(Exception e) {
                        numberdate = getNumDate();
                    }
                }
            } else {
                numberdate = "";
            }

            putVariable(variables, "document_year_label", Messages.getString("CERoomResultPublication.yearlabel") + ":");
            putVariable(variables, "document_year", numberdate);

            // detailed info
            String numberOfPagesLabel = "";

            int pages = getNumberOfPages();

            putVariable(variables, "number_of_pages_label", Messages.getString("CERoomResultPublication.pages") + ":");
            putVariable(variables, "number_of_pages", "" + pages);

            // page number
            String pageNumber = "";

            putVariable(variables, "page_number_label", Messages.getString("CPageResultListEntry.page"));
            putVariable(variables, "page_number", "" + this.pageNr);

            // With the view counter on, copies must not be null. Zero available copies gives the
            // lent-out message with an empty value, and one or more gives the copies label with
            // the count. A negative count sets neither variable.
            if(this.viewCounterEnabled) {
                CellConstraints cc = new CellConstraints();

                FormLayout layout = new FormLayout("10px, 10px, 10px, 10px, 10px, 10px, 20px",
                "pref, 2dlu, pref, 0dlu, pref");

                PanelBuilder panelBuilder = new PanelBuilder(layout);

                String copiesAvailable = "";

                if(this.copies.getAvailable() == 0) {
                    putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.lendout"));
                    putVariable(variables, "document_available", "");
                } else if (this.copies.getAvailable() == 1) {
                    putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.copiesavailablelabel") + ":");
                    putVariable(variables, "document_available", "" + this.copies.getAvailable());
                } else if (this.copies.getAvailable() > 1) {
                    putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.copiesavailablelabel") + ":");
                    putVariable(variables, "document_available", "" + this.copies.getAvailable());
                }

                panelBuilder.add(new JLabel(copiesAvailable), cc.xyw(1, 5, 7, "left, top"));
            }

            // position in list
            putVariable(variables, "position", Integer.toString(getResultPosition()));

            // document title
            putVariable(variables, "document_title", this.title);

            // signature
            putVariable(variables, "document_identifier_label", Messages.getString("CERoomResultPublication.signatureLabel") + ":");
            putVariable(variables, "document_identifier", this.signature);

            // medianumber
            putVariable(variables, "document_medianumber_label", Messages.getString("CERoomResultPublication.medianumberLabel") + ":");
            putVariable(variables, "document_medianumber", this.medianumber);

            // Without read access, the abstract is replaced by the configured notice for the
            // current language, or by an empty string when no notice is configured.
            if(readPermission.equals(PermissionAction.ALLOW)) {
                putVariable(variables, "page_abstract", this.abstr);
            } else {
                LocalizedStrings notVisible = (LocalizedStrings)Settings.get("el.viewer.search.notvisible.text", null);

                putVariable(variables, "page_abstract", notVisible == null ? "" : notVisible.get(SystemInfo.getLocale().getLanguage()));
            }

            //--------------------------------------------------------------------------------------------------------
            // das bauen!

            this.panel = LayoutBuilder.buildPanel(this.viewContext, variables, holders);
            // The white, opaque background is applied after the layout has been built; invalidate
            // marks the panel for re-layout.
            this.panel.setBackground(Color.WHITE);
            this.panel.setOpaque(true);
            this.panel.invalidate();
        } catch(Exception e) {
            // If building fails, an empty panel stands in and is cached like a successful one, so
            // a failed entry is not rebuilt on later calls.
            this.panel = new JPanel();

            LOG.error("", e);
        }

        return this.panel;
    }
}
