/*
 * Wraps one chapter hit from the search index as an entry in the viewer's result list and renders
 * it lazily. The constructor copies the chapter's fields, derives the abstract and reads the
 * view-counter setting. getPanel checks search, read and print permission for the document, fills
 * a map of text variables and a map of component holders, and passes both with the result form to
 * LayoutBuilder. The panel is built once and cached under the object's lock. When reading is
 * allowed, the thumbnail is loaded on its own thread and put into its label when ready.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.pageimage.ImageLoader;
import de.lanvibex.mybib.pageimage.ImageTarget;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.result.IPageIdResult;
import de.lanvibex.mybib.el.util.LocalizedText;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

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
 * Displays a chapter as search result in viewer.
 * 
 */
public class ChapterResultEntry extends AbstractStarRating
		implements IPageIdResult {

	private static final Log LOG = LogFactory
			.getLog(ChapterResultEntry.class);

	/**
	 * Set in the constructor by casting the index document; getPanel later reads the page range
	 * and document title fields from it.
	 */
	protected de.lanvibex.mybib.el.chaptersearch.ChapterResult chapterData = null;

	/**
	 * Returned by getIndexPosition; getPanel never shows it, it shows resultPosition instead.
	 */
	protected int indexPosition = 0;

	protected int resultPosition = 0;

	/**
	 * After construction this holds at most 1000 characters and falls back to the chapter text
	 * when it was empty; setAbstract applies neither rule.
	 */
	protected String abstr = "";

	/**
	 * Raw date string in the storage format; getPanel reformats it for display only when the parse
	 * setting is on.
	 */
	protected String numDate = "";

	protected DocumentId documentId;

	protected PageId pageId;

	protected String text = "";

	protected byte[] textRegions = null;

	protected float score = 0.0f;

	protected String medianumber = "";

	protected String signature = "";

	protected String title = "";

	protected int numberOfPages = 0;

	/**
	 * Stays null until the first getPanel call, which caches the built panel here.
	 */
	private JPanel panel = null;

	/**
	 * Read once in the constructor; when true, getPanel adds the copy availability variables.
	 */
	private boolean viewCounterEnabled = false;

	/**
	 * Only read when viewCounterEnabled is true.
	 */
	private DocumentAvailability availability;

	/**
	 * Form template that LayoutBuilder fills with this entry's variables and components.
	 */
	private Form resultContext;


	/**
	 * Each entry gets its own format instances; they are used only inside the synchronized
	 * getPanel. With the defaults, "20040315" parsed by the storage format displays as
	 * "15.03.2004".
	 */
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat(
			Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));

	private SimpleDateFormat storageDateFormat = new SimpleDateFormat(
			Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));

	/**
	 * Creates a result view entry.
	 * 
	 * @param resultContext
	 *            form used to build the result panel
	 * @param indexPosition
	 *            position index to be seen in viewer
	 * @param resultPosition
	 *            position index of this result in result list
	 * @param score
	 *            document score in result list
	 * @param indexDocument
	 *            chapter as stored in the search engine index
	 * @param abstr
	 *            abstract to be displayed in result view; the text is used
	 *            when it is empty, and it is cut to 1000 characters
	 * @param availability
	 *            availability of the document copies
	 */
	public ChapterResultEntry(Form resultContext, int indexPosition, int resultPosition, float score,
			de.lanvibex.mybib.el.query.ResultItem indexDocument, String abstr, DocumentAvailability availability) {
		this.resultContext = resultContext;
		// Throws ClassCastException if the index document is not a ChapterResult.
		chapterData = (de.lanvibex.mybib.el.chaptersearch.ChapterResult) indexDocument;
		this.indexPosition = indexPosition;
		this.resultPosition = resultPosition;
		this.score = score;

		this.numDate = chapterData.getNumDate();
		this.documentId = chapterData.getDocumentId();
		this.pageId = chapterData.getPageId();
		this.text = chapterData.getText();
		this.textRegions = chapterData.getTextRegions();
		this.abstr = abstr;
		this.availability = availability;
		


		this.medianumber = chapterData.getField("document_medianumber");

		// abstr must not be null here, because length() is called on it. An empty abstract is
		// replaced by the full chapter text.
		if (this.abstr.length() == 0) {
			this.abstr = this.text;
		}

		// The cut runs after the fallback, so a 1500-character chapter text used as the abstract
		// also shrinks to its first 1000 characters.
		if (this.abstr.length() > 1000) {
			this.abstr = this.abstr.substring(0, 1000);
		}
		
		this.signature = chapterData.getSignature();
		this.title = chapterData.getTitle();
		this.numberOfPages = chapterData.getNumberOfPages();

		// When the setting is missing, the view counter stays off.
		viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter",
				false);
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

	/**
	 * Returns the indexPosition view property.
	 * 
	 * @return indexPosition view property.
	 */
	@Override
	public int getIndexPosition() {
		return indexPosition;
	}

	/**
	 * Sets the indexPosition view property.
	 * 
	 * @param indexPosition
	 *            indexPosition view property.
	 */
	public void setIndexPosition(int indexPosition) {
		this.indexPosition = indexPosition;
	}

	/**
	 * Returns the position view property.
	 * 
	 * @return position view property.
	 */
	public int getResultPosition() {
		return resultPosition;
	}

	/**
	 * Sets the position view property.
	 * 
	 * @param resultPosition
	 *            position view property.
	 */
	public void setResultPosition(int resultPosition) {
		this.resultPosition = resultPosition;
	}

	/**
	 * Returns the score view property.
	 * 
	 * @return score view property.
	 */
	public float getScore() {
		return score;
	}

	/**
	 * Sets the score view property.
	 * 
	 * @param score
	 *            score view property.
	 */
	public void setScore(float score) {
		this.score = score;
	}

	/**
	 * Gets the numDate.
	 * 
	 * @return the numDate.
	 */
	public String getNumDate() {
		return numDate;
	}

	/**
	 * Sets the numDate.
	 * 
	 * @param numDate
	 *            the numDate to set.
	 */
	public void setNumDate(String numDate) {
		this.numDate = numDate;
	}

	/**
	 * Gets the documentId.
	 * 
	 * @return the documentId.
	 */
	@Override
	public DocumentId getDocumentId() {
		return documentId;
	}

	/**
	 * Sets the documentId.
	 * 
	 * @param documentId
	 *            the documentId to set.
	 */
	public void setDocumentId(DocumentId documentId) {
		this.documentId = documentId;
	}

	/**
	 * Gets the pageId.
	 * 
	 * @return the pageId.
	 */
	@Override
	public PageId getPageId() {
		return pageId;
	}

	/**
	 * Sets the pageId.
	 * 
	 * @param pageId
	 *            the pageId to set.
	 */
	public void setPageId(PageId pageId) {
		this.pageId = pageId;
	}

	/**
	 * Gets the abstr.
	 * 
	 * @return the abstr.
	 */
	public String getAbstract() {
		return abstr;
	}

	/**
	 * Sets the abstr.
	 * 
	 * @param abstr
	 *            the abstr to set.
	 */
	public void setAbstract(String abstr) {
		this.abstr = abstr;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text.
	 */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Gets the textRegions.
	 * 
	 * @return the textRegions.
	 */
	@Override
	public byte[] getTextRegions() {
		return textRegions;
	}

	/**
	 * Returns the component to be rendered.
	 */
	@Override
	public synchronized JPanel getPanel() {
		// A second call returns the same panel, including the empty one cached after a failed
		// build, so a build is never retried.
		if (panel != null) {
			return panel;
		}

		try {
			Viewer.getTheme();
			// Values are keyed by placeholder name in the result form; the component map does the
			// same for holders that build their components themselves.
			Hashtable<String, String> variables = new Hashtable<String, String>();
			Map<String, ComponentHolder> components = new Hashtable<String, ComponentHolder>();
			PermissionAction readAccess;
			PermissionAction searchAccess;
			PermissionAction printAccess;

			// In unrestricted mode only read access is granted, so no permission texts or
			// permission icons are added.
			if (Settings.getBoolean("el.viewer.search.unrestricted", false)) {
				readAccess = PermissionAction.ALLOW;
			} else {
				// Three separate permission checks are made for the document; the results feed
				// both the permission texts and the icon strip.
				searchAccess = RestrictedAccessManager.checkDocumentAccess(
						documentId, PermissionRegistry.DOCUMENT_SEARCH);
				readAccess = RestrictedAccessManager.checkDocumentAccess(
						documentId, PermissionRegistry.DOCUMENT_READ);
				printAccess = RestrictedAccessManager.checkDocumentAccess(
						documentId, PermissionRegistry.DOCUMENT_PRINT);

				// A permission text is put only when that action is allowed; otherwise its
				// placeholder key stays absent.
				if (searchAccess.equals(PermissionAction.ALLOW)) {
					putVariable(variables, "permission_search", Messages
							.getString("CChapterResultListEntry.searchingAllowed"));
				}

				if (readAccess.equals(PermissionAction.ALLOW)) {
					putVariable(variables, "permission_read", Messages
							.getString("CChapterResultListEntry.readingAllowed"));
				}

				if (printAccess.equals(PermissionAction.ALLOW)) {
					putVariable(variables, "permission_print", Messages
							.getString("CChapterResultListEntry.printingAllowed"));
				}

				// The icon strip is built only when the layout calls resetToLabel. It shows an
				// allowed or not-allowed icon for search, read and print.
				ComponentHolder holder = new ComponentHolder() {
					@Override
					public void resetToLabel() {
						ImageIcon readAllowed = new ImageIcon(
								SearchModeButton.class
										.getResource("icon_read_allowed.png"));
						ImageIcon readNotAllowed = new ImageIcon(
								SearchModeButton.class
										.getResource("icon_read_not_allowed.png"));
						ImageIcon searchAllowed = new ImageIcon(
								SearchModeButton.class
										.getResource("icon_search_allowed.png"));
						ImageIcon searchNotAllowed = new ImageIcon(
								SearchModeButton.class
										.getResource("icon_search_not_allowed.png"));
						ImageIcon printAllowed = new ImageIcon(
								SearchModeButton.class
										.getResource("icon_print_allowed.png"));
						ImageIcon printNotAllowed = new ImageIcon(
								SearchModeButton.class
										.getResource("icon_print_not_allowed.png"));

						CellConstraints cc = new CellConstraints();
						// The 22px rows hold the icons and the 5px rows are spacers, which is why
						// the icons go into rows 1, 3 and 5.
						FormLayout layout = new FormLayout("pref",
								"22px, 5px, 22px, 5px, 22px");
						PanelBuilder builder = new PanelBuilder(layout);

						if (searchAccess.equals(PermissionAction.ALLOW)) {
							builder.add(new JLabel(searchAllowed), cc.xy(1, 1));
						} else {
							builder.add(new JLabel(searchNotAllowed),
									cc.xy(1, 1));
						}

						if (readAccess.equals(PermissionAction.ALLOW)) {
							builder.add(new JLabel(readAllowed), cc.xy(1, 3));
						} else {
							builder.add(new JLabel(readNotAllowed), cc.xy(1, 3));
						}

						if (printAccess.equals(PermissionAction.ALLOW)) {
							builder.add(new JLabel(printAllowed), cc.xy(1, 5));
						} else {
							builder.add(new JLabel(printNotAllowed),
									cc.xy(1, 5));
						}

						this.setComponent(builder.getPanel());
					}
				};

				components.put("permission_icons", holder);
			}

			// The thumbnail is offered only when reading is allowed, in unrestricted mode as well.
			if (readAccess.equals(PermissionAction.ALLOW)) {
				ComponentHolder holder = new ComponentHolder() {
					@Override
					public void resetToLabel() {
						try {
							// The page id is resolved to a media asset through the repository
							// cache before anything is loaded.
							ResourceId mediaAssetId = RepositoryCache
									.getMediaAssetId(ChapterResultEntry.this.pageId);
							final JLabel label = new JLabel();
							// The empty label is installed first with the thumbnail size, so the
							// layout reserves the space before the image arrives.
							setComponent(label);
							label.setPreferredSize(new Dimension(ChapterResultEntry.THUMB_WIDTH,
									ChapterResultEntry.THUMB_HEIGHT));
							// thumbnail is loaded in the background and set when ready
							ImageLoader imageLoader = new ImageLoader(
									mediaAssetId, ChapterResultEntry.THUMB_WIDTH,
									ChapterResultEntry.THUMB_HEIGHT,
									ChapterResultEntry.THUMB_QUALITY, new ImageTarget() {
										@Override
										public void setImage(Image image) {
											// The whole result view is repainted so the newly set
											// icon shows up.
											label.setIcon(new ImageIcon(image));
											Viewer.getResultView().getPanel()
													.repaint();
										}
									});
							// A new thread is started for each thumbnail; its name carries the
							// asset id.
							Thread imageRetriever = new Thread(imageLoader,
									"image retriever " + mediaAssetId);
							imageRetriever.start();
						} catch (Exception e) {
							// A failure is only logged here and does not abort building the panel.
							ChapterResultEntry.LOG.error("", e);
						}
					}
				};

				components.put("chapter_thumbnail", holder);
			}

			// Relevance stars, derived from the score, are added unless the search panel hides
			// relevance.
			if (!Viewer.getInstance().getSearchPanel().isRelevanceHidden()) {
				ComponentHolder starRating = createStarRating(this.getScore());
				components.put("relevance", starRating);
			}

			String numDate = getNumDate();
			// A null or empty date becomes "", so the year placeholder is always filled.
			if ((numDate == null) || (numDate.length() == 0)) {
				numDate = "";
			} else {
				if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
					try {
						// If parsing fails, for example on "2004" against "yyyyMMdd", the raw date
						// string is shown unchanged.
						numDate = this.displayDateFormat
								.format(this.storageDateFormat.parse(numDate));
					} catch (Exception e) {
						// use plain numDate
						numDate = getNumDate();
					}
				}
			}

			putVariable(variables, "document_year_label", Messages
					.getString("CERoomResultPublication.yearlabel")
					+ ":");
			putVariable(variables, "document_year", numDate);

			// Page range example: first "12" and last "30" gives "12 - 30"; equal pages give "12";
			// both missing give ""; only a first page "12" gives "12 - ".
			String startPage = chapterData.getField("chapter_first_page");

			if (startPage == null) {
				startPage = "";
			}

			String endPage = chapterData.getField("chapter_last_page");

			if (endPage == null) {
				endPage = "";
			}

			String pages = " - " + endPage;

			if (endPage.equals(startPage)) {
				pages = "";
			}

			pages = startPage + pages;

			putVariable(variables, "chapter_pages", pages);

			String author = "";

			int numberOfPages = getNumberOfPages();

			putVariable(variables, "number_of_pages_label", Messages
					.getString("CERoomResultPublication.pages")
					+ ":");

			if (viewCounterEnabled) {
				CellConstraints cc = new CellConstraints();
				FormLayout layout = new FormLayout(
						"10px, 10px, 10px, 10px, 10px, 10px, 20px",
						"pref, 2dlu, pref, 0dlu, pref");
				PanelBuilder builder = new PanelBuilder(layout);
				String viewerCount = "";

				// Zero copies shows the lend-out label with an empty count; one or more shows the
				// copies label and the count, for example "3". A negative count sets neither
				// variable.
				if (availability.getAvailable() == 0) {
					putVariable(variables, "document_available_label",
							Messages
									.getString("CERoomResultPublication.lendout"));
					putVariable(variables, "document_available", "");
				} else if (availability.getAvailable() == 1) {
					putVariable(variables, "document_available_label",
							Messages
									.getString("CERoomResultPublication.copiesavailablelabel")
									+ ":");
					putVariable(variables, "document_available",
							availability.getAvailable() + "");
				} else if (availability.getAvailable() > 1) {
					putVariable(variables, "document_available_label",
							Messages
									.getString("CERoomResultPublication.copiesavailablelabel")
									+ ":");
					putVariable(variables, "document_available",
							availability.getAvailable() + "");
				}

				JLabel view = new JLabel(viewerCount);

				builder.add(view, cc.xyw(1, 5, 7, "left, top"));
			}

			// The shown position is the result position, not the index position.
			putVariable(variables, "position", Integer
					.toString(getResultPosition()));
			putVariable(variables, "chapter_title", title);
			putVariable(variables, "document_identifier_label", Messages
					.getString("CERoomResultPublication.signatureLabel")
					+ ":");
			putVariable(variables, "document_identifier", signature);
			putVariable(variables, "document_medianumber_label", Messages
					.getString("CERoomResultPublication.medianumberLabel")
					+ ":");
			putVariable(variables, "document_medianumber", medianumber);
			putVariable(variables, "document_title", chapterData.getField("document_title"));

			// Without read access the abstract is replaced by the configured text, in the system
			// locale's language. Any setting value that is not localized text, such as the
			// default, gives "".
			if (readAccess.equals(PermissionAction.ALLOW)) {
				putVariable(variables, "chapter_abstract", abstr);
			} else {
				Object notVisibleText = Settings
						.get("el.viewer.search.notvisible.text", "");
				putVariable(variables, "chapter_abstract",
						notVisibleText instanceof LocalizedText ? ((LocalizedText) notVisibleText)
								.get(SystemInfo.getLocale().getLanguage()) : "");
			}

			// The built panel is cached in the field before its white background and opacity are
			// set.
			panel = LayoutBuilder.buildPanel(resultContext, variables, components);
			panel.setBackground(Color.WHITE);
			panel.setOpaque(true);
			panel.invalidate();
		} catch (Exception e) {
			// Any exception during building leaves an empty panel in the cache, and the error is
			// logged.
			panel = new JPanel();
			LOG.error("", e);
		}

		return panel;
	}

}
