/*
 * Holds one entity hit (label, type, URI, abstract, score) and builds its Swing panel directly
 * with a JGoodies FormLayout on first request. The constructor reads the entity fields from an
 * EntityResult and escapes angle brackets in the abstract. getPanel lays out the position number,
 * a readable type, the title, a five-star relevance row and the abstract in an HTML editor pane;
 * it caches the result, and on an exception it caches an empty JPanel. The document accessors
 * return null because an entity carries no document, text or text regions.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.entitysearch.EntityResult;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.entity.DbpediaLocationVocabulary;
import de.lanvibex.mybib.el.entity.DbpediaPersonVocabulary;
import de.lanvibex.mybib.el.entity.WikipediaLocationVocabulary;
import de.lanvibex.mybib.el.entity.WikipediaPersonVocabulary;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.resultlist.UriResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.laf.Theme;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entity (title, type, uri, abstract, score).
 */
public class EntityResultEntry implements UriResult {

	private static final Log LOG = LogFactory.getLog(EntityResultEntry.class);

	/**
	 * Star icons are loaded once at class initialisation and shared by every entry.
	 */
	static ImageIcon starFull = new ImageIcon(Viewer.class.getResource("star.png"));
	static ImageIcon starHalf = new ImageIcon(Viewer.class.getResource("star_half_gray.png"));
	static ImageIcon starEmpty = new ImageIcon(Viewer.class.getResource("star_gray.png"));

	protected int indexPosition = 0;
	protected int resultPosition = 0;
	protected String abstr = "";
	protected float score = 0;
	protected String title = "";
	private JPanel panel = null;
	private String uri;
	private String type;
	
	/**
	 * Result entry
	 * @param indexPosition
	 * @param resultPosition
	 * @param score
	 * @param resultItem
	 * @param abstr
	 * @param availability
	 */
	public EntityResultEntry(int indexPosition, int resultPosition, float score, ResultItem resultItem, String abstr, DocumentAvailability availability) {
		EntityResult entityResult = (EntityResult) resultItem;
		this.indexPosition = indexPosition;
		this.resultPosition = resultPosition;
		this.score = score;
		this.abstr = abstr;

		// Angle brackets are escaped so the abstract shows as text inside the HTML editor pane;
		// the field must be non-null.
		this.abstr = entityResult.getField("abstract").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		this.title = entityResult.getField("entity#label");
		this.uri = entityResult.getField("entity#uri");
		this.type = entityResult.getField("entity#type");
	}

	@Override
	public DocumentId getDocumentId() {
		return null;
	}

	@Override
	public byte[] getTextRegions() {
		return null;
	}


	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public String getUri() {
		return uri;
	}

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

	public void setAbstract(String abstr) {
		this.abstr = abstr;
	}

	@Override
	public synchronized JPanel getPanel() {
		if (panel != null) {
			return panel;
		}

		try {
			CellConstraints cc = new CellConstraints();
			// Column 2 holds the position, column 4 the type and stars, and column 6 the title and
			// abstract; rows are a 10dlu header, a 62px body and a 5dlu spacer.
			FormLayout formLayout = new FormLayout(
					"5dlu, 15dlu, 5dlu, 80dlu, 3dlu, 100dlu:grow, 3dlu",
					"10dlu, 62px, 5dlu");

			PanelBuilder pb = new PanelBuilder(formLayout);

			Theme theme = Viewer.getTheme();
			int position = getResultPosition();
			// getRGB yields ARGB, and dropping the first two hex digits removes alpha, so opaque
			// 0xFF336699 becomes "ff336699" and then "336699".
			pb.add(
					new JLabel("<html><b><font color=\"#" + Integer.toHexString(theme.gridColor().getRGB()).substring(2) +  "\">" + Integer.toString(position) + ".</font></b></html>"),
					cc.xy(2, 1, "right, top"));

			
			// Known DBpedia and Wikipedia person or location types become "Person" or "Location";
			// any other type is shown as it is.
			String validType = type;
			if (DbpediaPersonVocabulary.dbpediaPersonType.equals(type)) {
				validType = "Person";
			}
			else if (DbpediaLocationVocabulary.dbpediaLocationType.equals(type)) {
				validType = "Location";
			}
			else if (WikipediaPersonVocabulary.wikipediaPersonType.equals(type)) {
				validType = "Person";
			}
			else if (WikipediaLocationVocabulary.wikipediaLocationType.equals(type)) {
				validType = "Location";
			}
			
			pb.add(new JLabel("<html><b><font color=\"#" + Integer.toHexString(theme.foregroundColor().getRGB()).substring(2) +  "\">" + validType + "</font></b></html>"), cc.xy(4,1,"fill,top"));
			
			String titleString = getTitle();
			JLabel titleLabel = new JLabel("<html><b><font color=\"#" + Integer.toHexString(theme.foregroundColor().getRGB()).substring(2) +  "\">" + titleString + "</font></b></html>");
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN, 12));
			pb.add(titleLabel, cc.xy(6,1,"fill,top"));

			JLabel emptySpace = new JLabel(" ");
			emptySpace.setBackground(Viewer.getTheme().baseColor());
			emptySpace.setOpaque(true);
			// Swing paints components added later underneath earlier ones, so this full-width band
			// forms the header background behind the labels.
			pb.add(emptySpace, cc.xyw(1, 1, 7, "fill, top"));

			FormLayout ratingLayout = new FormLayout("10px,10px,10px,10px,10px,10px,20px", "pref, 2dlu, pref, 0dlu, pref");
			PanelBuilder builder = new PanelBuilder(ratingLayout);
		
			if (!Viewer.getInstance().getSearchPanel().isRelevanceHidden()) {
				// relevance as stars
				float score = getScore();
				int numStar = 1;
				int numStars = 5;

				// Trace for score 0.7: valScore is 3.6, so full stars go in columns 1 to 3, a half
				// star in 4 because 0.6 > 0.5, and an empty star in 5. A score of 0 gives five
				// empty stars, and 1.0 gives five full stars.
				float valScore = score * numStars + 0.1f;
				while (numStar < valScore) {
					builder.add(new JLabel(starFull), cc.xy(numStar, 1));
					numStar++;
				}

				/* add final star */
				if (valScore - (numStar - 1) > 0.5) {
					builder.add(new JLabel(starHalf), cc.xy(numStar, 1));
					numStar++;
				}

				while (numStar <= numStars) {
					builder.add(new JLabel(starEmpty), cc.xy(numStar, 1, "left, bottom"));
					numStar++;
				}
			}
			// Transparent so the panel's white background shows through the stars.
			builder.getPanel().setOpaque(false);
			pb.add(builder.getPanel(), cc.xy(4, 2, "fill, top"));
			
			// The abstract is wrapped in HTML font markup for the editor pane.
			String abstractText = "<html><font face=\"Arial\" size=3>" + abstr;

			abstractText += "</font></html>";

			JEditorPane jed = new JEditorPane("text/html", abstractText);
			jed.setOpaque(false);
			jed.setBorder(null);
			pb.add(jed, cc.xy(6, 2, "fill, fill"));

			// The white bottom row spans all seven columns and separates this entry from the next.
			JLabel emptySpaceDown = new JLabel(" ");
			emptySpaceDown.setBackground(Color.WHITE);
			emptySpaceDown.setOpaque(true);
			pb.add(emptySpaceDown, cc.xyw(1, 3, 7, "fill, fill"));
			
			panel = pb.getPanel();
			panel.setBackground(Color.WHITE);
			panel.setOpaque(true);

			panel.invalidate();
		} catch (Exception e) {
			// Any exception yields an empty panel, which is cached like a normal result.
			panel = new JPanel();
			LOG.error("", e);
		}

		return panel;
	}
}
