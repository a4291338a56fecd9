/*
 * Holds one document hit of a search result list and builds its Swing panel on first request. The
 * constructor copies the hit's fields from a DocumentResult and prepares a display abstract.
 * getPanel fills one map with string variables and another with component holders, drawing on
 * permission checks, settings and these fields, and passes both maps with the form context to
 * LayoutBuilder.buildPanel. The built panel is cached, so later calls return the same instance,
 * and the method is synchronized so concurrent callers cannot build it twice.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.documentsearch.DocumentResult;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.resultlist.MarkerResult;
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
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Document result entry (id, medianumber, title, abstract, text, score).
 */
public class DocumentResultEntry extends AbstractStarRating implements MarkerResult {

	private static final Log LOG = LogFactory.getLog(DocumentResultEntry.class);
	protected int indexPosition = 0;
	protected int resultPosition = 0;
	protected String abstr = "";
	protected String numDate = "";
	protected DocumentId documentId;
	protected String text = "";
	/**
	 * Returned by getTextRegions as the same array reference it was given, without copying.
	 */
	protected byte[] textRegions = null;
	protected float score = 0;
	protected PageId pageId;
	protected String medianumber = "";
	protected String signature = "";
	protected String title = "";
	protected int numberOfPages = 0;
	/**
	 * Set by the first getPanel call and never reset, so it stays non-null afterwards, even when
	 * building failed.
	 */
	private JPanel panel = null;
	/**
	 * Read once at construction, so a later change to the setting does not affect entries that
	 * already exist.
	 */
	private boolean viewCounterEnabled = false;
	private DocumentAvailability availability;

	/**
	 * Form handed to LayoutBuilder.buildPanel as the layout context for this entry.
	 */
	private Form context = null;

	/**
	 * Both formats are used only when el.viewer.docdate.parse is true, to turn a stored date
	 * string into display form; they are per-instance and used only inside the synchronized
	 * getPanel.
	 */
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat(Settings.getString(
	"el.viewer.docdate.display.format", "dd.MM.yyyy"));
	private SimpleDateFormat storageDateFormat = new SimpleDateFormat(Settings.getString(
	"el.viewer.docdate.storage.format", "yyyyMMdd"));

	/**
	 * resultItem must be a DocumentResult or the cast throws ClassCastException; abstr must be
	 * non-null because its length is read.
	 */
	public DocumentResultEntry(Form context, int indexPosition, int resultPosition, float score, ResultItem resultItem, String abstr,
			DocumentAvailability availability) {
		this.context = context;
		DocumentResult documentResult = (DocumentResult) resultItem;
		this.indexPosition = indexPosition;
		this.resultPosition = resultPosition;
		this.score = score;
		numDate = documentResult.getNumDate();
		documentId = documentResult.getDocumentId();
		pageId = documentResult.getPageId();
		text = documentResult.getText();
		textRegions = documentResult.getTextRegions();

		this.abstr = abstr;
		
		medianumber = documentResult.getField("document_medianumber");

		this.availability = availability;

		// An empty abstract falls back to the hit's full text.
		if (this.abstr.length() == 0) {
			this.abstr = text;
		}

		// Keeps only the first 1000 characters; a 2500-character text becomes 1000 characters
		// long.
		if (this.abstr.length() > 1000) {
			this.abstr = this.abstr.substring(0, 1000);
		}

		signature = documentResult.getSignature();
		title = documentResult.getTitle();
		numberOfPages = documentResult.getNumberOfPages();

		viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter", false);
	}

	public String getSignature() {
		return signature;
	}

	public String getTitle() {
		return title;
	}

	public int getNumberOfPages() {
		return numberOfPages;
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

	public String getNumDate() {
		return numDate;
	}

	public void setNumDate(String date) {
		this.numDate = date;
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

	public void setAbstract(String abstr) {
		this.abstr = abstr;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public byte[] getTextRegions() {
		return textRegions;
	}

	@Override
	public synchronized JPanel getPanel() {
		if (panel != null) {
			return panel;
		}

		try {
			Viewer.getTheme();
			// variables maps placeholder names to strings and components maps names to
			// ComponentHolder builders; LayoutBuilder.buildPanel consumes both.
			Hashtable variables = new Hashtable();
			Map components = new Hashtable();

			PermissionAction readPermission;
			
			// The unrestricted setting skips all three access checks and grants read, so no
			// permission variables and no permission_icons component are added.
			if (Settings.getBoolean("el.viewer.search.unrestricted", false)) {
				readPermission = PermissionAction.ALLOW;
			} else {
				// Search, read and print access are checked separately for this document; the
				// anonymous holder below captures all three results.
				PermissionAction searchPermission = RestrictedAccessManager.checkDocumentAccess(documentId,
						PermissionRegistry.DOCUMENT_SEARCH);
				readPermission = RestrictedAccessManager.checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_READ);
				PermissionAction printPermission = RestrictedAccessManager.checkDocumentAccess(documentId,
						PermissionRegistry.DOCUMENT_PRINT);

				// A variable is put only for an allowed action, so a denied action leaves its
				// placeholder unset.
				if (searchPermission.equals(PermissionAction.ALLOW)) {
					putVariable(variables, "permission_search", Messages.getString("CDocumentResultListEntry.searchingAllowed"));
				}
				if (readPermission.equals(PermissionAction.ALLOW)) {
					putVariable(variables, "permission_read", Messages.getString("CDocumentResultListEntry.readingAllowed"));
				}
				if (printPermission.equals(PermissionAction.ALLOW)) {
					putVariable(variables, "permission_print", Messages.getString("CDocumentResultListEntry.printingAllowed"));
				}

				// Builds a one-column panel with the search, read and print icons stacked in rows
				// 1, 3 and 5 of a 22px/5px/22px/5px/22px grid, each showing an allowed or a
				// not-allowed image.
				components.put("permission_icons", new LayoutBuilder.ComponentHolder() {
					@Override
					public void buildComponent() {
						ImageIcon readAllowedIcon = new ImageIcon(ViewerTheme.class.getResource("icon_read_allowed.png"));
						ImageIcon readNotAllowedIcon = new ImageIcon(ViewerTheme.class.getResource("icon_read_not_allowed.png"));

						ImageIcon searchAllowedIcon = new ImageIcon(ViewerTheme.class.getResource("icon_search_allowed.png"));
						ImageIcon searchNotAllowedIcon = new ImageIcon(ViewerTheme.class.getResource("icon_search_not_allowed.png"));

						ImageIcon printAllowedIcon = new ImageIcon(ViewerTheme.class.getResource("icon_print_allowed.png"));
						ImageIcon printNotAllowedIcon = new ImageIcon(ViewerTheme.class.getResource("icon_print_not_allowed.png"));

						CellConstraints cc = new CellConstraints();
						FormLayout permissionsFormLayout = new FormLayout("pref", "22px, 5px, 22px, 5px, 22px");
						PanelBuilder builder = new PanelBuilder(permissionsFormLayout);

						if (searchPermission.equals(PermissionAction.ALLOW)) {
							builder.add(new JLabel(searchAllowedIcon, SwingConstants.CENTER), cc.xy(1, 1));
						} else {
							builder.add(new JLabel(searchNotAllowedIcon, SwingConstants.CENTER), cc.xy(1, 1));
						}

						if (readPermission.equals(PermissionAction.ALLOW)) {
							builder.add(new JLabel(readAllowedIcon, SwingConstants.CENTER), cc.xy(1, 3));
						} else {
							builder.add(new JLabel(readNotAllowedIcon, SwingConstants.CENTER), cc.xy(1, 3));
						}

						if (printPermission.equals(PermissionAction.ALLOW)) {
							builder.add(new JLabel(printAllowedIcon, SwingConstants.CENTER), cc.xy(1, 5));
						} else {
							builder.add(new JLabel(printNotAllowedIcon, SwingConstants.CENTER), cc.xy(1, 5));
						}

						setComponent(builder.getPanel());
					}
				});
			}

			// The thumbnail is offered only when reading is allowed, including when the
			// unrestricted setting granted it.
			if (readPermission.equals(PermissionAction.ALLOW)) {
				components.put("document_thumbnail", new LayoutBuilder.ComponentHolder() {
					@Override
					public void buildComponent() {
						try {
							// If the asset id lookup throws, no component is set and the error is
							// only logged.
							ResourceId imageResourceId = RepositoryCache.getMediaAssetId(pageId);
							final JLabel thumbnail = new JLabel();
							// The empty label is registered before loading starts so the layout
							// can place it; the image is fetched on a separate thread whose name
							// includes the resource id.
							setComponent(thumbnail);

							thumbnail.setPreferredSize(new Dimension(DocumentResultEntry.THUMB_WIDTH, DocumentResultEntry.THUMB_HEIGHT));

							new Thread(new ImageLoader(imageResourceId, DocumentResultEntry.THUMB_WIDTH, DocumentResultEntry.THUMB_HEIGHT,
									DocumentResultEntry.THUMB_QUALITY,
									new ImageTarget() {
										@Override
										public void setImage(Image image) {
											// Once the loader delivers the image, it becomes the
											// label's icon and the result view panel is repainted
											// so it shows.
											thumbnail.setIcon(new ImageIcon(image));
											Viewer.getResultView().getPanel().repaint();
										}
									}), "image retriever " + imageResourceId).start();
						} catch (Exception e) {
							LOG.error("", e);
						}
					}
				});
			}

			// The star rating comes from the inherited createStarRating and is left out when the
			// search panel hides relevance.
			if (!Viewer.getInstance().getSearchPanel().isRelevanceHidden()) {
				components.put("relevance", createStarRating(getScore()));
			}

			String validDate = getNumDate();
			
			// A null or empty date becomes an empty string.
			if (validDate == null || validDate.length() == 0) {
				validDate = "";
			}
			else if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
				try {
					// Reparses the stored form into the display form; any parse failure keeps the
					// raw stored string.
					validDate = displayDateFormat.format(storageDateFormat.parse(validDate));
				} catch(Exception e) {
					//Keep old date
					validDate = getNumDate();
				}
			}
			
			putVariable(variables, "document_year_label", Messages.getString("CERoomResultPublication.yearlabel") + ":");
			putVariable(variables, "document_year", validDate);

			String availableCopiesLabel = "";
			String availableCopies = "";

			int pageCount = getNumberOfPages();
			putVariable(variables, "number_of_pages_label", Messages.getString("CERoomResultPublication.pages") + ":");
			putVariable(variables, "number_of_pages", "" + pageCount);

			if (viewCounterEnabled) {
				CellConstraints cc = new CellConstraints();
				FormLayout copiesFormLayout = new FormLayout("10px, 10px, 10px, 10px, 10px, 10px, 20px",
						"pref, 2dlu, pref, 0dlu, pref");
				PanelBuilder builder = new PanelBuilder(copiesFormLayout);

				// Needs a non-null availability when the view counter is on: 0 shows the lent-out
				// label with an empty count, and 1 or more shows the copies label with the count.
				if (availability.getAvailable() == 0) {
					putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.lendout"));
					putVariable(variables, "document_available", "");

				} else if (availability.getAvailable() == 1) {
					putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.copiesavailablelabel") + ":");
					putVariable(variables, "document_available", "" + availability.getAvailable());

				} else if (availability.getAvailable() > 1) {
					putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.copiesavailablelabel") + ":");
					putVariable(variables, "document_available", "" + availability.getAvailable());
				}
			}

			// The 1-based-or-not ordering is whatever resultPosition holds; it is shown as plain
			// digits.
			putVariable(variables, "position", Integer.toString(getResultPosition()));
			putVariable(variables, "document_title", title);
			putVariable(variables, "document_identifier_label", Messages.getString("CERoomResultPublication.signatureLabel") + ":");
			putVariable(variables, "document_identifier", signature);
			putVariable(variables, "document_medianumber_label", Messages.getString("CERoomResultPublication.medianumberLabel") + ":");
			putVariable(variables, "document_medianumber", medianumber);
			
			// Readers see the abstract; others get the configured not-visible text in the current
			// system language, or an empty string.
			if (readPermission.equals(PermissionAction.ALLOW)) {
				putVariable(variables, "document_abstract", abstr);
			} else {
				// check if there is some extra text to be displayed if hits are not visible
				String abstractText = "";
				Object notVisibleText = Settings.get("el.viewer.search.notvisible.text", "");
				// Only a LocalizedStrings value is used; any other type, including the default,
				// leaves the abstract empty.
				if (notVisibleText instanceof LocalizedStrings) {
					abstractText = ((LocalizedStrings) notVisibleText).get(SystemInfo.getLocale().getLanguage());
				}

				putVariable(variables, "document_abstract", abstractText);
			}

			// The layout is filled from the context form using the two maps, then given an opaque
			// white background.
			panel = LayoutBuilder.buildPanel(context, variables, components);
			panel.setBackground(Color.WHITE);
			panel.setOpaque(true);
			panel.invalidate();

		} catch (Exception e) {
			// Any exception while building yields an empty panel, which is cached like a normal
			// result.
			panel = new JPanel();
			LOG.error("", e);
		}

		return panel;
	}
}
