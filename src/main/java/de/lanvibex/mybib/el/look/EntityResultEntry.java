/*
 * Turns one entity hit, a person or a location, into a Swing result-list panel. The constructor
 * takes the label, URI, type and an HTML-escaped abstract from an EntityResult. getPanel lays the
 * panel out directly with a FormLayout: a header row with position, type and label, then a row
 * with a star rating and the abstract, then a white spacer. The panel is built once and cached.
 * Entities have no document id, text or text regions, so those methods return null.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.entity.DbpediaLocationVocabulary;
import de.lanvibex.mybib.el.entity.DbpediaPersonVocabulary;
import de.lanvibex.mybib.el.entity.WikipediaLocationVocabulary;
import de.lanvibex.mybib.el.entity.WikipediaPersonVocabulary;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.entitysearch.EntityResult;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.resultlist.UriResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents an entry in a result list.
 */
public class EntityResultEntry implements UriResult {
    private static final Log LOG = LogFactory.getLog(EntityResultEntry.class);

    /**
     * Loaded once when the class loads and shared by every entity entry's star rating.
     */
    static ImageIcon starIcon = new ImageIcon(Viewer.class.getResource("star.png"));
    static ImageIcon halfStarIcon = new ImageIcon(Viewer.class.getResource("star_half_gray.png"));
    static ImageIcon grayStarIcon = new ImageIcon(Viewer.class.getResource("star_gray.png"));

    /**
     * Returns the title.
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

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

    public String getAbstract() {
        return abstr;
    }

    public void setAbstract(String abstract1) {
        abstr = abstract1;
    }

    @Override
    public byte[] getTextRegions() {
        return null;
    }

    protected int indexPosition = 0;

    protected int resultPosition = 0;

    /**
     * The textual abstract.
     */
    protected String abstr = "";

    /**
     * The score of the entry.
     */
    protected float score = 0;

    /**
     * The label of the entity.
     */
    protected String title = "";

    /**
     * Holds the panel to represent the result entry.
     */
    private JPanel panel = null;

    private String uri;
    private String type;

    /**
     * Creates a result list entry for an entity.
     */
    public EntityResultEntry(int indexPosition, int resultPosition, float score,
        ResultItem resultItem, String abstract1, DocumentAvailability availability) {
        // resultItem must be an EntityResult. abstract1 is stored but then overwritten by the
        // hit's own abstract field.
        EntityResult result = (EntityResult) resultItem;

        this.indexPosition = indexPosition;
        this.resultPosition = resultPosition;
        this.score = score;

        this.abstr = abstract1;
        // Angle brackets are escaped so the abstract renders as text inside the HTML editor; for
        // example "a<b" becomes "a&lt;b".
        this.abstr = result.getField("abstract").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        title = result.getField("entity#label");
        uri = result.getField("entity#uri");
        type = result.getField("entity#type");
    }

    @Override
    public synchronized JPanel getPanel() {
        if (panel != null) {
            return panel;
        }
        try {
            CellConstraints cc = new CellConstraints();
            // Columns are margin, position, gap, type or stars, gap, a growing label or abstract
            // column, and margin. Rows are the header, a 62px body and a bottom gap.
            FormLayout formLayout = new FormLayout("5dlu, 15dlu, 5dlu, 80dlu, 3dlu, 100dlu:grow, 3dlu", "10dlu, 62px, 5dlu");
            PanelBuilder panelBuilder = new PanelBuilder(formLayout);

            ThemeResources theme = Viewer.getTheme();

            int position = getResultPosition();
            // getRGB returns an ARGB int, and substring(2) drops the alpha digits; an opaque red
            // 0xFFFF0000 gives "ffff0000" and then "ff0000".
            panelBuilder.add(new JLabel("<html><b><font color=\""
                + "#" + Integer.toHexString(theme.gridColor().getRGB()).substring(2) + "\">" + Integer.toString(position)
                + ".</font></b></html>"), cc.xy(2, 1, "right, top"));

            String typeString = type;
            // The known person and location type URIs are shown as "Person" or "Location"; any
            // other type is shown as its raw value.
            if (DbpediaPersonVocabulary.dbpediaPersonType.equals(type))
                typeString = "Person";
            else if (DbpediaLocationVocabulary.dbpediaLocationType.equals(type))
                typeString = "Location";
            else if (WikipediaPersonVocabulary.wikipediaPersonType.equals(type))
                typeString = "Person";
            else if (WikipediaLocationVocabulary.wikipediaLocationType.equals(type))
                typeString = "Location";

            panelBuilder.add(new JLabel("<html><b><font color=\""
                + "#" + Integer.toHexString(theme.foregroundColor().getRGB()).substring(2) + "\">" + typeString
                + "</font></b></html>"), cc.xy(4, 1, "fill, top"));

            String theText = getTitle();
            JLabel entityLabel = new JLabel("<html><b><font color=\""
                + "#" + Integer.toHexString(theme.foregroundColor().getRGB()).substring(2) + "\">" + theText
                + "</font></b></html>");
            entityLabel.setFont(entityLabel.getFont().deriveFont(Font.PLAIN, 12f));
            panelBuilder.add(entityLabel, cc.xy(6, 1, "fill, top"));

            JLabel spacer = new JLabel(" ");
            spacer.setBackground(Viewer.getTheme().baseColor());
            spacer.setOpaque(true);
            // The spacer spans all seven header columns and is added after the labels. In Swing,
            // components added later are drawn behind earlier ones, so it acts as the header
            // background.
            panelBuilder.add(spacer, cc.xyw(1, 1, 7, "fill, top"));

            FormLayout formLayout2 = new FormLayout("10px, 10px, 10px, 10px, 10px, 10px, 20px",
                "pref, 2dlu, pref, 0dlu, pref");
            PanelBuilder panelBuilder2 = new PanelBuilder(formLayout2);

            // set relevance only if not ranked by date
            if (!Viewer.getInstance().getSearchPanel().isSearching()) {
                int rating = 0;
                float value = getScore();
                int maxStars = 5;
                // The score is scaled to five stars, plus 0.1. For a score of 0.5 the value is
                // 2.6, which gives full stars 1 and 2, a half star at 3 because 2.6 minus 2 is
                // over 0.5, and gray stars at 4 and 5.
                value = value * maxStars + 0.1f;
                for (rating = 1; rating < value; rating++)
                    panelBuilder2.add(new JLabel(starIcon), cc.xy(rating, 1));
                if ((value - (rating - 1)) > 0.5)
                    panelBuilder2.add(new JLabel(halfStarIcon), cc.xy(rating++, 1));

                // For a score of 1.0 the value is 5.1, which fills five full stars and leaves no
                // half or gray star.
                for (; rating <= maxStars; rating++)
                    panelBuilder2.add(new JLabel(grayStarIcon), cc.xy(rating, 1, "left, bottom"));
            }
            // The star panel is transparent so the white entry background shows through; it sits
            // under the type label.
            panelBuilder2.getPanel().setOpaque(false);
            panelBuilder.add(panelBuilder2.getPanel(), cc.xy(4, 2, "fill, top"));

            // This local abstr shadows the field; it wraps the escaped abstract in HTML with a
            // fixed font for the editor pane.
            String abstr = "<html><font face=\"Arial\" size=3>" + this.abstr;
            abstr += "</font></html>";
            JEditorPane editor = new JEditorPane("text/html", abstr);
            editor.setOpaque(false);
            editor.setBorder(null);
            panelBuilder.add(editor, cc.xy(6, 2, "fill, fill"));

            spacer = new JLabel(" ");
            spacer.setBackground(Color.WHITE);
            spacer.setOpaque(true);
            panelBuilder.add(spacer, cc.xyw(1, 3, 7, "fill, fill"));

            // The panel is cached here; on any exception an empty panel is cached instead and the
            // error is logged.
            panel = panelBuilder.getPanel();

            panel.setBackground(Color.WHITE);
            panel.setOpaque(true);
            panel.invalidate();
        } catch (Exception e) {
            panel = new JPanel();
            LOG.error("", e);
        }
        return panel;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getText() {
        // Entity hits carry no document text, so callers get null.
        return null;
    }

    @Override
    public DocumentId getDocumentId() {
        return null;
    }
}
