/*
 * Shows one or more entity records in a non-modal Swing dialog, with one HTML tab per record plus
 * a merged summary tab. The constructor sorts the given records into numbered slots by type and
 * merges their field maps in slot order into a synthetic record. It inserts that record at the
 * front of the caller's list and renders every record that has fields through buildHtml into an
 * editor pane. The hyperlink listeners share the currentUrl field with a right-click popup.
 * Activating a link either replaces this dialog with a new viewer for a stored entity or opens the
 * system browser. setVisible sizes and centres the window, and the OK and Cancel buttons record
 * the choice in confirmed before hiding it.
 */
package de.lanvibex.mybib.entity.dialog;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.entity.KfzgBlaueReiheVocabulary;
import de.lanvibex.mybib.el.entity.DbpediaLocationVocabulary;
import de.lanvibex.mybib.el.entity.DbpediaPersonVocabulary;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.EntityLink;
import de.lanvibex.mybib.el.entity.KfzgVertriebenePriesterVocabulary;
import de.lanvibex.mybib.el.entity.PersonVocabulary;
import de.lanvibex.mybib.el.entity.UnitedLocationVocabulary;
import de.lanvibex.mybib.el.entity.UnitedPersonVocabulary;
import de.lanvibex.mybib.el.entity.WikipediaLocationVocabulary;
import de.lanvibex.mybib.el.entity.WikipediaPersonVocabulary;
import de.lanvibex.mybib.accesscounts.DocumentStore;
import de.lanvibex.mybib.util.TextUtils;
import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as the ActionListener for its own OK and Cancel buttons, which tell the two apart by action
 * command.
 */
public class EntityViewerDialog extends EntityLinkBase implements ActionListener
{
    /** Logger */
    private static final Log LOG = LogFactory.getLog(EntityViewerDialog.class);

    /**
     * Owned by the frame passed to the constructor; every show, hide, size and position call goes
     * through getDialog() to this instance.
     */
    private JDialog dialog;
    /**
     * Stays null until the end of the constructor, where it receives the outer panel that holds
     * the tabs, separator and buttons.
     */
    public JPanel contentPanel = null;
    private JPanel buttonPanel;

    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    /**
     * The screen size is read once, when the object is created, so setVisible always centres
     * against the screen size at that moment.
     */
    private Toolkit toolkit = Toolkit.getDefaultToolkit();
    private Dimension screenSize = toolkit.getScreenSize();

    /**
     * A single tooltip is shared by all tabs; any mouse click on a viewer and any link exit hides
     * it.
     */
    private EntityTooltip tooltip;
    /**
     * Holds the link under the pointer, in whichever tab. ENTERED sets it and EXITED clears it,
     * and the right-click popup and its two actions read it.
     */
    public URL currentUrl = null;
    
    /**
     * Starts false and is changed only by actionPerformed; it keeps the result of the last button
     * press.
     */
    private boolean confirmed = false;

    /**
     * The caller's entityDatas list must accept add(0, ...), because the summary record is
     * inserted into it. The links map is looked up by each record's URI, and a URI without an
     * entry just gets no link rows.
     */
    public EntityViewerDialog(JFrame mainForm, final DocumentStore documentStore, final String entityUri, Map<String, Collection<EntityLink>> links, final List<EntityData> entityDatas)
    {
        dialog = new JDialog(mainForm, "Entity Viewer", false);
        dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());
        contentPanel = null;

        tooltip = new EntityTooltip();

        String entityLabel = "";
        Collection<EntityLink> entityLinks = new HashSet<>();
        EntityData joinedEntityData = new EntityData();
        // The summary record's URI is the fixed text Zusammenfassung, which also becomes its tab
        // title. It does not start with http:, so buildHtml shows no URI link for it.
        joinedEntityData.setUri("Zusammenfassung");
        // the key decides which source wins when the fields are merged (higher keys overwrite lower ones)
        Map<Integer, EntityData> sortedEntityDatas = new TreeMap<Integer, EntityData>();
        // Null entries are skipped here, but they stay in the list and reach the tab loop below.
        // Records of a type not named here get their own tab but add nothing to the summary.
        for (EntityData entityData : entityDatas)
        {
            if (entityData == null)
            {
                continue;
            }
            // The two chains are independent, so a record is tested against both. Slot 3 is shared
            // by the Blaue Reihe and location types, and slot 2 by the person and location types.
            // A second record for the same slot replaces the first. The summary's type is set by
            // the last matching record in list order.
            if (KfzgVertriebenePriesterVocabulary.kfzgVertriebenePriesterType.equals(entityData.getType()))
            {
                joinedEntityData.setType(UnitedPersonVocabulary.unitedPersonType);
                sortedEntityDatas.put(4, entityData);
            }
            else if (KfzgBlaueReiheVocabulary.kfzgBlaueReiheType.equals(entityData.getType()))
            {
                joinedEntityData.setType(UnitedPersonVocabulary.unitedPersonType);
                sortedEntityDatas.put(3, entityData);
            }

            if (DbpediaPersonVocabulary.dbpediaPersonType.equals(entityData.getType()))
            {
                joinedEntityData.setType(UnitedPersonVocabulary.unitedPersonType);
                sortedEntityDatas.put(2, entityData);
            }
            else if (WikipediaPersonVocabulary.wikipediaPersonType.equals(entityData.getType()))
            {
                joinedEntityData.setType(UnitedPersonVocabulary.unitedPersonType);
                sortedEntityDatas.put(1, entityData);
            }
            else if (DbpediaLocationVocabulary.dbpediaLocationType.equals(entityData.getType()))
            {
                joinedEntityData.setType(UnitedLocationVocabulary.unitedLocationType);
                sortedEntityDatas.put(3, entityData);

            }
            else if (WikipediaLocationVocabulary.wikipediaLocationType.equals(entityData.getType()))
            {
                joinedEntityData.setType(UnitedLocationVocabulary.unitedLocationType);
                sortedEntityDatas.put(2, entityData);
            }
        }
        entityLabel = "";
        // For example, if slot 1 and slot 2 both carry a birth date, slot 2's value stays, because
        // TreeMap iterates keys in ascending order and putAll overwrites. The label likewise ends
        // as the label of the highest filled slot. Hashtable rejects null keys and values, so such
        // an entry in a source map makes putAll throw.
        Map<String, String> fields = new Hashtable<String, String>();
        for (EntityData entityData : sortedEntityDatas.values())
        {
            fields.putAll(entityData.getFields());
            entityLabel = entityData.getLabel();
        }
        joinedEntityData.setLabel(entityLabel);
        joinedEntityData.setFields(fields);

        // The summary goes first, so it becomes the first tab. When no record matched any slot,
        // its field map is empty and the tab loop skips it.
        entityDatas.add(0, joinedEntityData);

        // Only links whose include flag is set are gathered into this set.
        for (Collection<EntityLink> links2 : links.values())
        {
            for (EntityLink link : links2)
            {
                if (link.getInclude())
                {
                    entityLinks.add(link);
                }
            }
        }
        JTabbedPane mainPanel = new JTabbedPane();
        mainPanel.setUI(Viewer.getTheme().getTabbedPaneUI());

        // Records with an empty field map get no tab. Each remaining record gets its own editor
        // pane and listeners, but all of them write to the shared currentUrl.
        for (EntityData entityData : entityDatas)
        {
            if (entityData.getFields().size() == 0)
            {
                continue;
            }
            JPanel panel = null;

            // Column 2 takes all extra width, and row 2 is at least 100 dialog units tall, or the
            // viewer's preferred height if that is larger.
            FormLayout layout = new FormLayout("0dlu, 0dlu:grow, 5dlu, 5dlu", "5dlu, max(100dlu;pref), 5dlu");
            PanelBuilder builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();
            CellConstraints cc = new CellConstraints();

            final JEditorPane htmlViewer = new JEditorPane("text/html", "");
            htmlViewer.setEditorKit(new ImageCacheEditorKit(htmlViewer));
            htmlViewer.setEditable(false);

            // Puts the editor kit's cache into the document's imageCache property, so image tags
            // in this pane are resolved through that cache.
            htmlViewer.getDocument().putProperty("imageCache", ImageCacheEditorKit.cache);

            htmlViewer.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Any click first hides the tooltip. Only the right button then does more, and
                    // only while a link is hovered.
                    tooltip.show(null, null);
                    int button = e.getButton();
                    switch (button) {
                    case MouseEvent.BUTTON3:
                        if (currentUrl != null) {
                            JPopupMenu popupMenu = new JPopupMenu();
                            JMenuItem menuItemOpenBrowser = new JMenuItem("Open in Browser");
                            menuItemOpenBrowser.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // currentUrl is read again when the menu item fires, so the
                                    // action uses the link hovered at that time and does nothing
                                    // once EXITED has cleared it.
                                    if (currentUrl != null) {
                                        try {
                                            Desktop.getDesktop().browse(currentUrl.toURI());	
                                        } catch (Exception ex) {
                                            LOG.error("", ex);
                                        }
                                    }
                                }
                            });
                            popupMenu.add(menuItemOpenBrowser);   
                            JMenuItem menuItemCopyUrl = new JMenuItem("Copy URL");
                            menuItemCopyUrl.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    if (currentUrl != null) {
                                        new ClipboardHelper().setText(currentUrl.toString());	
                                    }
                                }
                            });
                            popupMenu.add(menuItemCopyUrl);

                            popupMenu.show(e.getComponent(),e.getX(), e.getY());
                        }
                        break;
                    }
                }
            });

            htmlViewer.addHyperlinkListener(new HyperlinkListener()
            {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e)
                {
                    // Relies on the pane being non-editable; a JEditorPane sends hyperlink events
                    // only in that state. A link without a resolvable URL makes getURL() return
                    // null, which throws inside this try and is only logged.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        try {
                            String entityUri = e.getURL().toString();
                            // A non-null result from the store decides the route: stored entities
                            // open in a new viewer, and every other URL goes to the desktop
                            // browser.
                            EntityData entityData = documentStore.getEntityData(entityUri);
                            if (entityData != null) {
                                System.out.println("entity found " + entityUri);
                                // The new viewer gets the identity records of the clicked URI and
                                // a link set for each of their URIs, built the same way as this
                                // dialog's own arguments.
                                List<EntityData> entityDatas = documentStore.getEntityIdentityDatas(entityUri);
                                Map<String, Collection<EntityLink>> links = new Hashtable<String, Collection<EntityLink>>();                    
                                for (EntityData entityData2 : entityDatas) {
                                    links.put(entityData2.getUri(), documentStore.getEntityLinkSet(entityData2.getUri()));					
                                }
                                EntityViewerDialog entityViewer = new EntityViewerDialog(Viewer.getMainFrame(), documentStore, entityUri, links, entityDatas);
                                // This dialog is only hidden, not disposed. The new viewer's
                                // setVisible(true) first centres it, and the setLocation call
                                // after it then moves it to where this dialog stood.
                                setVisible(false);        	
                                entityViewer.setVisible(true);
                                entityViewer.getDialog().setLocation(getDialog().getLocation());
                            } else {
                                Desktop.getDesktop().browse(e.getURL().toURI());	
                            }
                        } catch (Exception ex) {
                            LOG.error("", ex);
                        }
                    } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                        // The tooltip is placed 20 pixels right of and below the pointer's screen
                        // position. Its text is escaped, so a URL containing < or & is shown
                        // literally.
                        Point p = MouseInfo.getPointerInfo().getLocation();              
                        p.x += 20;
                        p.y += 20;
                        tooltip.show(p, "<html>" + escapeHtml(String.valueOf(e.getURL())) + "</html>");
                        currentUrl = e.getURL();
                    } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                        tooltip.show(null, null);
                        currentUrl = null;
                    }
                }
            });
            builder.add(htmlViewer, cc.xy(2, 2, "fill, fill"));

            // Takes the first image field present in the order thumb, depiction, miniature,
            // rights. A field that exists with an empty value still wins and then fails the
            // extension test below.
            String imageUrl = "";
            if (!(entityData.getField(DbpediaPersonVocabulary.thumbImageUri, null) == null)) {
                imageUrl = entityData.getField(DbpediaPersonVocabulary.thumbImageUri, "");
            } else if (!(entityData.getField(DbpediaPersonVocabulary.depictionImageUri, null) == null)) {
                imageUrl = entityData.getField(DbpediaPersonVocabulary.depictionImageUri, "");
            } else if (!(entityData.getField(DbpediaPersonVocabulary.miniatureImageUri, null) == null)) {
                imageUrl = entityData.getField(DbpediaPersonVocabulary.miniatureImageUri, "");
            } else if (!(entityData.getField(DbpediaPersonVocabulary.rightsImageUri, null) == null)) {
                imageUrl = entityData.getField(DbpediaPersonVocabulary.rightsImageUri, "");
            }
            String imageLink = null;            
            // The extension test ignores case, so a URL ending in .JPG passes. A URL ending in
            // .jpeg or .svg does not, and that record is shown without an image.
            if ((imageUrl.length() > 0) && (imageUrl.toLowerCase().endsWith(".jpg") || imageUrl.toLowerCase().endsWith(".png") || imageUrl.toLowerCase().endsWith(".gif"))) {                
            	imageLink = "http://" + TextUtils.urlEncode(imageUrl.substring(7));
            }
            // Builds the page from this record's link collection, which is null when the map has
            // no entry for the URI; buildHtml then writes only padding rows.
            htmlViewer.setText(buildHtml(entityData, links.get(entityData.getUri()), imageLink));
            // Moves the caret back to the start of the document after setText has replaced the
            // content.
            htmlViewer.setSelectionStart(0);
            htmlViewer.setSelectionEnd(0);

            panel = builder.getPanel();
            panel.setBackground(Color.WHITE);
            panel.setBorder(BorderFactory.createEmptyBorder());

            // Wraps the content panel in a scroll pane inside a second form, 200 by 100 dialog
            // units at minimum, that grows in both directions.
            layout = new FormLayout("0dlu, 200dlu:grow, 0dlu", "0dlu, 100dlu:grow, 0dlu");
            builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();
            cc = new CellConstraints();

            JScrollPane scrollPane = new JScrollPane(panel);
            builder.add(scrollPane, cc.xy(2, 2, "fill, fill"));

            panel = builder.getPanel();
            panel.setBorder(BorderFactory.createEmptyBorder());
            // The tab title is the record's URI, so two records with the same URI give two tabs
            // with the same title.
            mainPanel.addTab(entityData.getUri(), panel);
        }

        // Column 2 grows and pushes both buttons to the right edge. The group {3, 5} gives OK and
        // Cancel the same width, which is at least 40 dialog units.
        FormLayout layout = new FormLayout(
                "30dlu, 10dlu:grow, max(40dlu;pref), 10dlu, max(40dlu;pref)",
                "0dlu, 0dlu, pref");
        layout.setColumnGroups(new int[][]{{3, 5}});

        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        builder.add(okButton, cc.xy(3, 3));
        builder.add(cancelButton, cc.xy(5, 3));

        okButton.setText("Ok");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        cancelButton.setText("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        buttonPanel = builder.getPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());

        // Row 4, holding the tabs, is the only row that grows. Row 5 holds the separator and row 6
        // the buttons, and both span all three columns.
        layout = new FormLayout(
                "0dlu, pref:grow, 0dlu",
                "0dlu, 0dlu, 0dlu, pref:grow, 10dlu, pref, 0dlu");
        builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        cc = new CellConstraints();

        builder.add(mainPanel, cc.xy(2, 4, "fill, fill"));

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(Viewer.getTheme().separatorColor());
        builder.add(separator, cc.xyw(1, 5, 3));

        builder.add(buttonPanel, cc.xyw(1, 6, 3, "fill, fill"));

        contentPanel = builder.getPanel();

        dialog.setContentPane(contentPanel);
        dialog.setResizable(true);
        dialog.validate();
        // pack sets the size from the layout, but setVisible(true) replaces it with the
        // screen-relative size.
        dialog.pack();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Both commands hide the dialog and differ only in the flag. The dialog is non-modal, so
        // setVisible(true) returns at once, and isConfirmed is only meaningful after a button has
        // been pressed.
        if (e.getActionCommand().equals("ok"))
        {
            confirmed = true;
            setVisible(false);
        }
        else if (e.getActionCommand().equals("cancel"))
        {
            confirmed = false;
            setVisible(false);
        }
    }

    public JPanel getContentPanel()
    {
        return contentPanel;
    }

    public JPanel getButtonPanel()
    {
        return buttonPanel;
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            // Sizes the dialog to two thirds of the screen and centres it. On a 1920 by 1080
            // screen it becomes 1280 by 720 at position (320, 180). Hiding keeps the current size
            // and position.
            getDialog().setSize(2 * screenSize.width / 3, 2 * screenSize.height / 3);
            getDialog().setLocation((screenSize.width - getDialog().getWidth()) / 2, (screenSize.height - getDialog().getHeight()) / 2);
        }
        getDialog().setVisible(b);
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    /**
     * Builds one table for the record: header rows (label, alternative name, description, URI,
     * links, type), then person data, the abstracts and authority numbers, with horizontal rules
     * between sections. Plain values pass through escapeHtml. Description, places and abstracts
     * pass through TextUtils.convertWikiLinks and go in unescaped, so their result becomes part of
     * the markup.
     */
    public String buildHtml(EntityData entityData, Collection<EntityLink> entityLinks, String imageLink) {
        // HTML
        String html = "<html>" + 
                "<font face='Arial'>";

        // TABLE
        html += "<table border='0' width=\"100%\">";

        // The image cell in the label row spans eight rows on the right of the header block.
        // Without an image the cell is empty.
        String img = "";
        if (imageLink != null) {
            img = "<img src='" + imageLink + "' maxwidth='150' maxheight='160' />";
        }

        // LABEL
        html += "<font face='Arial'>";
        // escapeHtml returns null for a null label, and string concatenation then prints the text
        // null.
        html += "<tr valign=\"top\"><td width=\"120\"><b>Label:</b></td><td width=\"100\" colspan=\"1\">" + escapeHtml(entityData.getLabel()) + "</td><td align='right' rowspan='8'>" + img + "</td></tr>";
        html += "</font>";

        // ALTERNATIVE NAME
        String alternativeName = entityData.getField(WikipediaPersonVocabulary.alternativeNameUri, null);
        // The value is fetched a second time below with an empty default. Both calls read the same
        // field, so the row shows the value tested here.
        if (!(alternativeName == null)) {
            html += "<font face='Arial'>";                        
            html += "<tr valign=\"top\"><td></td><td colspan=\"1\">" + escapeHtml(entityData.getField(WikipediaPersonVocabulary.alternativeNameUri, "")) + "</td><td></td></tr>";
            html += "</font>";
        }

        // DESCRIPTION
        String descriptionStr = entityData.getField(EntityDataDialog.DESCRIPTION_FIELD, null);
        if (!(descriptionStr == null)) {
            html += "<font face='Arial'>";            
            descriptionStr = TextUtils.convertWikiLinks(entityData.getField(EntityDataDialog.DESCRIPTION_FIELD, ""));
            html += "<tr valign=\"top\"><td></td><td colspan=\"1\">" + descriptionStr + "</td></tr>";            
            html += "</font>";
        }
        // URI
        if (entityData.getUri().startsWith("http:")) {
            html += "<font face='Arial'>";            
            html += "<tr valign=\"top\"><td><b>URI:</b></td><td colspan=\"1\"><a href='" + escapeHtml(entityData.getUri()) + "'>" + escapeHtml(entityData.getUri()) + "</a></td></tr>";
            html += "</font>";
        } else {
            // Any URI not starting with http:, including https: URIs and the summary's name, gets
            // an empty placeholder row instead of a link.
            html += "<font face='Arial'>";            
            html += "<tr valign=\"top\"><td></td><td colspan=\"1\"></td></tr>";
            html += "</font>";
        }

        // LINKS
        int links = 0;

        // Links that point back to the record itself are skipped and not counted. Only targets
        // beginning with http: become clickable; the others are plain text. Each row shows the
        // link type in brackets.
        if (entityLinks != null) {
            for (EntityLink entityLink : entityLinks) {
                String linkUri = entityLink.getTargetUri();
                if (linkUri.equals(entityData.getUri())) {
                    continue;
                }
                if (linkUri.startsWith("http:")) {
                    html += "<font face='Arial'>";                
                    html += "<tr valign=\"top\"><td><b>Link:</b></td><td colspan=\"1\"><a href='" + escapeHtml(linkUri) + "'>" + escapeHtml(linkUri) + " (" + escapeHtml(String.valueOf(entityLink.getType())) + ")</a></td></tr>";
                    html += "</font>";
                } else {
                    html += "<font face='Arial'>";                
                    html += "<tr valign=\"top\"><td><b>Link:</b></td><td colspan=\"1\">" + escapeHtml(linkUri) + " (" + escapeHtml(String.valueOf(entityLink.getType())) + ")</td></tr>";
                    html += "</font>";
                }
                links++;
            }
        }
        // Pads the link block to at least five rows. With two links, three blank rows are added;
        // with seven links, none are.
        for (int i = links; i < 5; i++) {
            html += "<font face='Arial'>";
            html += "<tr valign=\"top\"><td>&nbsp;</td></tr>";
            html += "</font>";
        }

        // TYPE
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\"><td><b>Type:</b></td><td colspan=\"1\">" + escapeHtml(String.valueOf(entityData.getType())) + "</td></tr>";
        html += "</font>";

        // LINE
        html += "<tr><td colspan=\"3\"><hr/></td></tr>";

        // Person fields are read with a null default, so only fields that are present produce
        // rows. The whole person section and its closing rule appear only when at least one of the
        // six name, date and place fields exists.
        String lastName = entityData.getField(PersonVocabulary.lastNameUri, null);
        String firstName = entityData.getField(PersonVocabulary.firstNameUri, null);


        String birthday = entityData.getField(PersonVocabulary.birthDateUri, null);
        String birthPlace = entityData.getField(PersonVocabulary.birthPlaceUri, null);
        String deathday = entityData.getField(PersonVocabulary.deathDateUri, null);
        String deathPlace = entityData.getField(PersonVocabulary.deathPlaceUri, null);

        // The authority numbers do not belong to the person section. The GND and NDL numbers are
        // read by literal field names, the others by vocabulary constants.
        String pndNumber = entityData.getField(PersonVocabulary.pndUri, null);
        String gndNumber = entityData.getField("entity#gnd", null);
        String lccnNumber = entityData.getField(PersonVocabulary.lccnUri, null);        
        String viafNumber = entityData.getField(PersonVocabulary.viafUri, null);   
        String ndlNumber = entityData.getField("NDL", null);   

        if (!(lastName == null && firstName == null && birthday == null && birthPlace == null && deathday == null && deathPlace == null)) {
            if (!(lastName == null)) {
                html += "<font face='Arial'>";                
                html += "<tr valign=\"top\"><td width=\"120\"><b>Nachname:</b></td><td colspan=\"2\">" + escapeHtml(lastName) + "</td></tr>";
                html += "</font>";
            }
            if (!(firstName == null)) {
                html += "<font face='Arial'>";                
                html += "<tr valign=\"top\"><td width=\"120\"><b>Vorname:</b></td><td colspan=\"2\">" + escapeHtml(firstName) + "</td></tr>";
                html += "</font>";
            }
            if (!(birthday == null)) {
                // A date is reformatted first and escaped afterwards, so a value that is not in
                // yyyy-MM-dd form is shown escaped but otherwise as stored.
                String date = escapeHtml(reformatDate(birthday));
                html += "<font face='Arial'>";                
                html += "<tr valign=\"top\"><td width=\"120\"><b>Geburtstag:</b></td><td colspan=\"2\">" + date + "</td></tr>";
                html += "</font>";
            }
            if (!(birthPlace == null)) {
                String place = TextUtils.convertWikiLinks(birthPlace);
                html += "<font face='Arial'>";                
                html += "<tr valign=\"top\"><td width=\"120\"><b>Geburtsort:</b></td><td colspan=\"2\">" + place + "</td></tr>";
                html += "</font>";
            }
            if (!(deathday == null)) {
                String date = escapeHtml(reformatDate(deathday));
                html += "<font face='Arial'>";                
                html += "<tr valign=\"top\"><td width=\"120\"><b>Sterbetag:</b></td><td colspan=\"2\">" + date + "</td></tr>";
                html += "</font>";
            }
            if (!(deathPlace == null)) {                
                String place = TextUtils.convertWikiLinks(deathPlace);
                html += "<font face='Arial'>";                
                html += "<tr valign=\"top\"><td width=\"120\"><b>Todesort:</b></td><td colspan=\"2\">" + place + "</td></tr>";
                html += "</font>";
            }                
            html += "<tr><td colspan=\"3\"><hr/></td></tr>";
        }

        // SHORT ABSTRACT
        String shortAbstract = entityData.getField("entity#short-abstract", null);
        // Each abstract, when present, gets its own row followed by a horizontal rule.
        if (!(shortAbstract == null)) {
            shortAbstract = TextUtils.convertWikiLinks(shortAbstract);
            html += "<font face='Arial'>";                
            html += "<tr valign=\"top\"><td width=\"120\"><b>Kurzbeschreibung:</b></td><td colspan=\"2\">" + shortAbstract + "</td></tr>";
            html += "</font>";
            html += "<tr><td colspan=\"3\"><hr/></td></tr>";
        }

        // LONG ABSTRACT
        String longAbstract = entityData.getField("entity#long-abstract", null);
        if (!(longAbstract == null)) {
            longAbstract = TextUtils.convertWikiLinks(longAbstract);
            html += "<font face='Arial'>";                
            html += "<tr valign=\"top\"><td width=\"120\"><b>Langbeschreibung:</b></td><td colspan=\"2\">" + longAbstract + "</td></tr>";
            html += "</font>";
            html += "<tr><td colspan=\"3\"><hr/></td></tr>";
        }

        // All present numbers share one row, each as a link labelled by its scheme. PND and GND
        // build their targets on the same base address.
        if (!(pndNumber == null && gndNumber == null && lccnNumber == null && viafNumber == null && ndlNumber == null)) {
            html += "<font face='Arial'>";                
            html += "<tr valign=\"top\"><td width=\"120\"><b>Normdaten:</b></td><td colspan=\"2\">";
            if (!(pndNumber == null)) {
                html += "PND: " + "<a href='http://d-nb.info/gnd/" + escapeHtml(pndNumber) + "'>" + escapeHtml(pndNumber) + "</a>";
            }
            if (!(gndNumber == null)) {
                html += " GND: <a href='http://d-nb.info/gnd/" + escapeHtml(gndNumber) + "'>" + escapeHtml(gndNumber) + "</a>";
            }
            if (!(lccnNumber == null)) {
                // Only the link target drops slashes. A value ab/12 links to ab12 but is still
                // displayed as ab/12.
                html += " LCCN: <a href='http://lccn.loc.gov/" + escapeHtml(lccnNumber.replaceAll("/", "")) + "'>" + escapeHtml(lccnNumber) + "</a>";
            }
            if (!(viafNumber == null)) {
                html += " VIAF: <a href='http://viaf.org/viaf/" + escapeHtml(viafNumber) + "'>" + escapeHtml(viafNumber) + "</a>";
            }
            if (!(ndlNumber == null)) {
                html += " NDL: <a href='http://id.ndl.go.jp/auth/ndlna/" + escapeHtml(ndlNumber) + "'>" + escapeHtml(ndlNumber) + "</a>";
            }
            html += "</font>";                        
            html += "</td></tr>";
        }

        // END TABLE
        html += "</table>";

        // END HTML
        html += "</font>";
        html += "</html>";	
        return html;
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, so
     * "a<b" becomes "a&lt;b". Null passes through as null, and every other character is copied
     * unchanged.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Rewrites only strings that match yyyy-MM-dd exactly, so "ca. 1900" or "1900" come back
     * unchanged. The month name follows the default locale.
     */
    private static String reformatDate(String dateStr) {
        Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        // Both formats are created on every call, because SimpleDateFormat instances are not safe
        // to share between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("dd. MMMM yyyy");
        try {
            // The parser is lenient by default, so an out-of-range date such as 2000-02-30 rolls
            // over and is shown as 01. March 2000 in an English locale.
            if (pattern.matcher(dateStr).matches()) {
                dateStr = formatter.format(parser.parse(dateStr));

            }
        } catch (Exception ex) {
            // A parse failure is logged, and the original string is returned unchanged.
            LOG.error("", ex);
        }
        return dateStr;
    }
}
