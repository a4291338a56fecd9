/*
 * Turns one document hit into a Swing panel for a result list. The constructor copies the hit's
 * fields from a DocumentResult and shortens the abstract. getPanel then builds the panel on first
 * call and reuses it after that. To build it, getPanel checks search, read and print permissions,
 * fills a table of named text variables and a map of component holders, and passes both to
 * LayoutBuilder.buildPanel with the owning form. Read permission decides whether the thumbnail and
 * the real abstract appear. The thumbnail image is fetched on a separate thread and drawn into its
 * label later.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.documentsearch.DocumentResult;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.pageimage.ImageLoader;
import de.lanvibex.mybib.pageimage.ImageTarget;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.resultlist.MarkerResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.SystemInfo;

import java.awt.Dimension;
import java.awt.Color;
import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents an entry in a result list.
 */
public class DocumentResultEntry extends AbstractStarRating implements MarkerResult {
    private static final Log LOG = LogFactory.getLog(DocumentResultEntry.class);

    /**
     * Returns the signature.
     * 
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Returns the title.
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the number of pages in the document.
     * 
     * @return number of pages
     */
    public int getNumberOfPages() {
        return numberOfPages;
    }

    /**
     * The document id.
     */
    protected DocumentId documentId;

    @Override
    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    public int getResultPosition() {
        return resultPosition;
    }

    public void setResultPosition(int resultPosition) {
        this.resultPosition = resultPosition;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getNumDate() {
        return numDate;
    }

    public void setNumDate(String numDate) {
        this.numDate = numDate;
    }

    @Override
    public DocumentId getDocumentId() {
        return documentId;
    }

    public void setDocumentId(DocumentId documentId) {
        this.documentId = documentId;
    }

    public String getAbstract() {
        return abstr;
    }

    public void setAbstract(String abstract1) {
        abstr = abstract1;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text1) {
        text = text1;
    }

    @Override
    public byte[] getTextRegions() {
        return textRegions;
    }

    protected int indexPosition = 0;
    protected int resultPosition = 0;
    protected String abstr = "";
    protected String numDate = ""; // in the configured storage date format
    protected String text = "";
    /**
     * Stays null only if the result supplies no text regions; the constructor copies whatever
     * DocumentResult returns.
     */
    protected byte[] textRegions = null;
    protected float score = 0;
    protected PageId pageId;
    protected String medianumber = "";
    protected String signature = "";
    protected String title = "";
    protected int numberOfPages = 0;

    /**
     * Holds the panel to represent the result entry.
     */
    private JPanel panel = null;

    /**
     * Indicates whether the view counter check is enabled.
     */
    private boolean viewCounterEnabled = false;

    /**
     * The availability information of this document.
     */
    private DocumentAvailability availability;

    private Form owner = null;
    /**
     * Used only when the el.viewer.docdate.parse setting is on, to turn a parsed stored date into
     * the text shown to the user.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));
    /**
     * Read from settings once per entry; must match the stored numDate value, or parsing fails and
     * the raw value is shown.
     */
    private SimpleDateFormat storageDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));

    /**
     * resultItem must be a DocumentResult, otherwise the cast throws ClassCastException. abstract1
     * must not be null, because its length is read below.
     */
    public DocumentResultEntry(Form owner, int indexPosition, int resultPosition,
        float score, ResultItem resultItem, String abstract1,
        DocumentAvailability availability) {
        this.owner = owner;
        DocumentResult result = (DocumentResult) resultItem;

        this.indexPosition = indexPosition;
        this.resultPosition = resultPosition;
        this.score = score;

        numDate = result.getNumDate();
        documentId = result.getDocumentId();
        pageId = result.getPageId();
        text = result.getText();
        textRegions = result.getTextRegions();
        this.abstr = abstract1;
        this.availability = availability;
        medianumber = result.getField("document_medianumber");
        // An empty abstract falls back to the hit's full text, so the entry still shows some
        // content.
        if (this.abstr.length() == 0) {
            this.abstr = text;
        }
        // Caps the shown abstract at 1000 characters; for example, a 1500-character text keeps
        // only its first 1000.
        if (this.abstr.length() > 1000) {
            this.abstr = this.abstr.substring(0, 1000);
        }
        signature = result.getSignature();
        title = result.getTitle();
        numberOfPages = result.getNumberOfPages();
        // The setting is read once here, so changing it later does not affect entries that already
        // exist.
        viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter", false);
    }

    /**
     * Synchronized and cached, so each entry builds its panel at most once, even when called from
     * several threads. A failed build also stays cached, as an empty panel.
     */
    @Override
    public synchronized JPanel getPanel() {
        if (panel != null) {
            return panel;
        }
        try {
            Viewer.getTheme();

            // Variables map placeholder names used by the layout to display strings; component
            // holders supply whole components for named slots.
            Hashtable variables = new Hashtable();
            Map componentHolders = new Hashtable();

            // retrieve permissions for this document
            PermissionAction readAction;

            // In unrestricted mode no permission checks run, readAction is treated as ALLOW, and
            // neither the permission variables nor the permission_icons holder is added.
            if (Settings.getBoolean("el.viewer.search.unrestricted", false)) {
                readAction = PermissionAction.ALLOW;
            } else {
                // check permissions for this document
                PermissionAction searchAction = RestrictedAccessManager.checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_SEARCH);
                // Each of the three checks is made separately per document, and their results
                // drive both the text variables and the icon column.
                readAction = RestrictedAccessManager.checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_READ);
                PermissionAction printAction = RestrictedAccessManager.checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_PRINT);

                if (searchAction.equals(PermissionAction.ALLOW))
                    putVariable(variables, "permission_search", Messages.getString("CDocumentResultListEntry.searchingAllowed"));
                if (readAction.equals(PermissionAction.ALLOW)) {
                    putVariable(variables, "permission_read", Messages.getString("CDocumentResultListEntry.readingAllowed"));
                }
                if (printAction.equals(PermissionAction.ALLOW))
                    putVariable(variables, "permission_print", Messages.getString("CDocumentResultListEntry.printingAllowed"));

                // readAction is assigned on two paths and so cannot be captured by the anonymous
                // class. This final copy can, while searchAction and printAction are captured
                // directly.
                final PermissionAction readPermission = readAction;
                // The holder lays out a single column with search in row 1, read in row 3 and
                // print in row 5, separated by 5px gaps. Each row shows the allowed or not-allowed
                // icon, and the icons are reloaded every time resetToLabel runs.
                componentHolders.put("permission_icons", new LayoutBuilder.ComponentHolder() {
                    @Override
                    public void resetToLabel() {
                        ImageIcon readAllowedIcon = new ImageIcon(Resources.class.getResource("icon_read_allowed.png"));
                        ImageIcon readNotAllowedIcon = new ImageIcon(Resources.class.getResource("icon_read_not_allowed.png"));
                        ImageIcon searchAllowedIcon = new ImageIcon(Resources.class.getResource("icon_search_allowed.png"));
                        ImageIcon searchNotAllowedIcon = new ImageIcon(Resources.class.getResource("icon_search_not_allowed.png"));
                        ImageIcon printAllowedIcon = new ImageIcon(Resources.class.getResource("icon_print_allowed.png"));
                        ImageIcon printNotAllowedIcon = new ImageIcon(Resources.class.getResource("icon_print_not_allowed.png"));

                        CellConstraints ccConstraints = new CellConstraints();

                        FormLayout formLayout = new FormLayout("pref", "22px, 5px, 22px, 5px, 22px");
                        PanelBuilder panelBuilder = new PanelBuilder(formLayout);

                        if (searchAction.equals(PermissionAction.ALLOW))
                            panelBuilder
                                .add(new JLabel(searchAllowedIcon, JLabel.CENTER), ccConstraints.xy(1, 1));
                        else
                            panelBuilder.add(new JLabel(searchNotAllowedIcon, JLabel.CENTER), ccConstraints
                                .xy(1, 1));
                        if (readPermission.equals(PermissionAction.ALLOW))
                            panelBuilder.add(new JLabel(readAllowedIcon, JLabel.CENTER), ccConstraints.xy(1, 3));
                        else
                            panelBuilder.add(new JLabel(readNotAllowedIcon, JLabel.CENTER), ccConstraints.xy(
                                    1, 3));

                        if (printAction.equals(PermissionAction.ALLOW))
                            panelBuilder.add(new JLabel(printAllowedIcon, JLabel.CENTER), ccConstraints.xy(1, 5));
                        else
                            panelBuilder.add(new JLabel(printNotAllowedIcon, JLabel.CENTER), ccConstraints.xy(
                                    1, 5));
                        setComponent(panelBuilder.getPanel());
                    }
                });
            }

            // The thumbnail slot exists only when reading is allowed, which includes unrestricted
            // mode. Without it, the layout gets no document_thumbnail component.
            if (readAction.equals(PermissionAction.ALLOW)) {
                // initialise document thumbnail
                componentHolders.put("document_thumbnail", new LayoutBuilder.ComponentHolder() {
                    @Override
                    public void resetToLabel() {
                        try {
                            // Resolves the page id to the media asset whose image is loaded; a
                            // failure here falls into the catch below before any label is set.
                            ResourceId mediaAssetId = RepositoryCache.getMediaAssetId(pageId);
                            final JLabel thumb = new JLabel();
                            // The empty label is installed first with a fixed preferred size. This
                            // keeps the layout stable until the image arrives.
                            setComponent(thumb);
                            thumb.setPreferredSize(new Dimension(thumbWidth, thumbHeight));

                            // get the thumbnail by using a threaded loader
                            // the loader provides an asynchronous method
                            // to fill the thumb's icon by calling
                            // setImage(Image image)
                            Runnable loader = new ImageLoader(mediaAssetId, thumbWidth, thumbHeight, thumbQuality,
                                new ImageTarget() {
                                    @Override
                                    public void setImage(Image image) {
                                        // Sets the loaded image as the label's icon and repaints
                                        // the whole result view so the new icon shows.
                                        thumb.setIcon(new ImageIcon(image));
                                        Viewer.getResultView().getPanel().repaint();
                                    }

                                    ;
                                });
                            // One thread is started per thumbnail build, named after the asset id
                            // so it can be told apart in thread dumps and logs.
                            new Thread(loader, "image retriever " + mediaAssetId).start();
                        } catch (Exception e) {
                            LOG.error("", e);
                        }
                    }
                });
            }

            // set relevance only if not ranked by date
            if (!Viewer.getInstance().getSearchPanel().isSearching()) {
                // The star rating is built from this entry's score by the inherited
                // createStarRating, and only when the search panel reports it is not searching.
                componentHolders.put("relevance", createStarRating(getScore()));
            }

            // enable date info
            String dateNum = getNumDate();
            // A null or empty date is shown as empty text. Otherwise it is reformatted only if
            // parsing is enabled, and a value that cannot be parsed is shown unchanged.
            if (dateNum == null || dateNum.length() == 0)
                dateNum = "";
            else if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
                try {
                    // parse the date
                    Date aDate = storageDateFormat.parse(dateNum);
                    // With the default patterns, an eight-digit year-month-day storage value is
                    // shown as day.month.year separated by dots.
                    dateNum = displayDateFormat.format(aDate);
                } catch (Exception e) {
                    // could not parse date as date, take it as is...
                    dateNum = getNumDate();
                }
            }

            putVariable(variables, "document_year_label", Messages.getString("CERoomResultPublication.yearlabel") + ":");
            putVariable(variables, "document_year", dateNum);

            // enable number of pages
            String numberOfPages = "";
            int numPages = getNumberOfPages();
            putVariable(variables, "number_of_pages_label", Messages.getString("CERoomResultPublication.pages")
                + ":");
            // The page count is shown as a plain decimal string, so zero pages appears as "0".
            putVariable(variables, "number_of_pages", "" + numPages);

            // Availability variables are set only when the view counter check is on, and
            // availability must then be non-null.
            if (viewCounterEnabled) {
                CellConstraints ccConstraints = new CellConstraints();

                FormLayout formLayout2 = new FormLayout("10px, 10px, 10px, 10px, 10px, 10px, 20px",
                    "pref, 2dlu, pref, 0dlu, pref");
                PanelBuilder panelBuilder2 = new PanelBuilder(formLayout2);
                String availableText = "";
                // Zero gives the lent-out label with an empty value. One or more gives the
                // copies-available label with the count. A negative value sets neither variable.
                if (availability.getAvailable() == 0) {
                    // entliehen
                    putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.lendout"));
                    putVariable(variables, "document_available", "");
                } else if (availability.getAvailable() == 1) {
                    // 1 davon verfuegbar
                    putVariable(variables, "document_available_label", Messages
                        .getString("CERoomResultPublication.copiesavailablelabel")
                        + ":");
                    putVariable(variables, "document_available", "" + availability.getAvailable());
                } else if (availability.getAvailable() > 1) {
                    // mehrere verfuegbar
                    putVariable(variables, "document_available_label", Messages
                        .getString("CERoomResultPublication.copiesavailablelabel")
                        + ":");
                    putVariable(variables, "document_available", "" + availability.getAvailable());
                }
            }

            // create the result panel
            putVariable(variables, "position", Integer.toString(getResultPosition()));
            putVariable(variables, "document_title", title);
            putVariable(variables, "document_identifier_label", Messages
                .getString("CERoomResultPublication.signatureLabel")
                + ":");
            putVariable(variables, "document_identifier", signature);

            putVariable(variables, "document_medianumber_label", Messages
                .getString("CERoomResultPublication.medianumberLabel")
                + ":");
            putVariable(variables, "document_medianumber", medianumber);

            // The abstract is shown only with read permission. Otherwise the localized not-visible
            // text for the current locale's language is used, or empty text if that setting is
            // absent.
            if (readAction.equals(PermissionAction.ALLOW))
                putVariable(variables, "document_abstract", abstr);
            else {
                LocalizedStrings notVisible = (LocalizedStrings) Settings.get("el.viewer.search.notvisible.text", null);
                putVariable(variables, "document_abstract", notVisible == null ? "" : notVisible.get(SystemInfo.getLocale()
                    .getLanguage()));
            }

            // The layout itself comes from the owner form; this code only sets a white, opaque
            // background on the panel that is returned.
            panel = LayoutBuilder.buildPanel(owner, variables, componentHolders);
            panel.setBackground(Color.WHITE);
            panel.setOpaque(true);
            panel.invalidate();
        } catch (Exception e) {
            panel = new JPanel();
            LOG.error("", e);
        }
        return panel;
    }
}
