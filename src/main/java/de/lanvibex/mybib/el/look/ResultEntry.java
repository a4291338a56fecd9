/*
 * Represents one article hit in the search result list and builds the Swing panel that displays
 * it. The constructor copies identifiers, text and metadata out of the ArticleResult and prepares
 * a shortened abstract. The getters and setters then work on those copies. getPanel builds the
 * panel once and caches it: it fills a map of named text variables and a map of named component
 * holders, then passes both maps, together with the result context form, to LayoutBuilder.
 * Document permissions decide whether permission texts, permission icons, the page thumbnail and
 * the real abstract are added.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.articlesearch.ArticleResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.pageimage.ImageLoader;
import de.lanvibex.mybib.pageimage.ImageTarget;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.resultlist.ArticlePageResult;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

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
 * Result list item of an article.
 * 
 * 
 */
public class ResultEntry extends AbstractStarRating implements ArticlePageResult
{
	private static final Log LOG = LogFactory.getLog (ResultEntry.class);
	
	/**
	 * Source hit. The constructor requires the passed ResultItem to be an ArticleResult, and
	 * getPanel reads further fields from it, such as article_title and the first and last page.
	 */
	protected ArticleResult articleItem = null;

	protected int indexPosition = 0;

	/**
	 * Shown to the user as the entry's number through the position variable. indexPosition is
	 * reported separately through getIndexPosition.
	 */
	protected int resultPosition = 0;

	/**
	 * Abstract as displayed: the given abstract text, or the hit text when that is empty, cut by
	 * the constructor to under 1500 characters.
	 */
	protected String abstr = "";
	
	/**
	 * Raw date string. getPanel may reformat a copy for display but never changes this field.
	 */
	protected String numDate = "";
	
	protected DocumentId documentId;
	
	protected ArticleId articleId;

	protected PageId pageId;

	protected String text = "";
	
	protected byte[] textRegions = null;

	/**
	 * Relevance value that getPanel turns into a star rating.
	 */
	protected float score = 0;
	
	protected String medianumber = "";
	protected String signature = "";
	protected String title = "";
	
	protected int numberOfPages = 0;

	private boolean viewCounterEnabled = false;

	/**
	 * Panel built by getPanel and returned on every later call. It is null until the first call.
	 */
	private JPanel panel = null;

	/**
	 * Form passed to LayoutBuilder, which places this entry's variables and components.
	 */
	private Form resultContext;

	/**
	 * Pattern for the displayed date, read from settings, with dd.MM.yyyy as the default.
	 */
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat(
			Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));

	/**
	 * Pattern used to parse the stored date string, with yyyyMMdd as the default. It is only used
	 * when el.viewer.docdate.parse is enabled.
	 */
	private SimpleDateFormat storageDateFormat = new SimpleDateFormat(
			Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));


	public ResultEntry (Form aResultContext, int anIndexPosition, int aResultPosition,
			final float aScore, final ResultItem result, String abstractText,
			DocumentAvailability docAvailability)
	{
		resultContext = aResultContext;
		// Throws ClassCastException for any ResultItem that is not an ArticleResult.
		articleItem = (ArticleResult)result;
		indexPosition = anIndexPosition;
		resultPosition = aResultPosition;
		score = aScore;
		
		numDate = articleItem.getNumDate();
		
		documentId = articleItem.getDocumentId();
		articleId = articleItem.getArticleId();
		pageId = articleItem.getPageId();
		text = articleItem.getText();
		textRegions = articleItem.getTextRegions();
		
		this.abstr = abstractText;
		
		medianumber = articleItem.getField("document_medianumber");
		
		// An empty abstract falls back to the full hit text, so the entry still shows some text.
		if (this.abstr.length() == 0)
		{
			this.abstr = text;
		}
		
		// A long abstract keeps its first 1499 characters and is then cut back to the last space
		// with a marker. For example, a 2000-character abstract whose last space in that range is
		// at index 1490 becomes 1490 characters plus " [...]". If there is no space at all, the
		// 1499 characters stay and no marker is added.
		if (this.abstr.length() >= 1500)
		{
			this.abstr = this.abstr.substring(0, 1499);
			int lastSpace = this.abstr.lastIndexOf(' ');
			if (lastSpace != -1)
			{
				this.abstr = this.abstr.substring(0, lastSpace) + " [...]";
			}
		}
		
		signature = articleItem.getSignature();
		
		title = articleItem.getTitle();
		
		numberOfPages = articleItem.getNumberOfPages();
		
		viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter", false);
	}

	public String getSignature(){
		return signature;
	}

	
	public String getTitle(){
		return title;
	}
	
	public int getNumberOfPages(){
		return numberOfPages;
	}
	
	@Override
	public int getIndexPosition ()
	{
		return indexPosition;
	}

	public void setIndexPosition (int anIndexPosition)
	{
		indexPosition = anIndexPosition;
	}

	public int getResultPosition ()
	{
		return resultPosition;
	}

	public void setResultPosition (int aResultPosition)
	{
		resultPosition = aResultPosition;
	}

	public float getScore ()
	{
		return score;
	}

	public void setScore (float aScore)
	{
		score = aScore;
	}

	public String getNumDate()
	{
		return numDate;
	}

	public void setNumDate (String aNumDate)
	{
		numDate = aNumDate;
	}

	@Override
	public DocumentId getDocumentId ()
	{
		return documentId;
	}

	public void setDocumentId (DocumentId aDocumentId)
	{
		documentId = aDocumentId;
	}
	
	@Override
	public ArticleId getArticleId ()
	{
		return articleId;
	}

	public void setArticleId (ArticleId anArticleId)
	{
		articleId = anArticleId;
	}

	@Override
	public PageId getPageId ()
	{
		return pageId;
	}

	public void setPageId (PageId aPageId)
	{
		pageId = aPageId;
	}

	public String getAbstract ()
	{
		return abstr;
	}

	public void setAbstract (String aText)
	{
		abstr = aText;
	}

	@Override
	public String getText ()
	{
		return text;
	}

	public void setText (String text)
	{
		this.text = text;
	}

	@Override
	public byte[] getTextRegions(){
		return textRegions;
	}
	
	
	/**
	 * Methods needed for the retrieving the JPanel that visualizes the item.
	 */
	@Override
	public synchronized JPanel getPanel ()
	{
		if (panel != null)
		{
			return panel;
		}
		
		try
		{
			final Hashtable variables = new Hashtable ();
			final Map componentHolders = new Hashtable ();
			
			PermissionAction searchPermission, readPermission, printPermission;
			
			// Check different settings
			if (Settings.getBoolean("el.viewer.search.unrestricted", false))
			{
				readPermission = PermissionAction.ALLOW;
			}
			else
			{
				// Otherwise check the permissions for the document.
				searchPermission = RestrictedAccessManager
					.checkDocumentAccess (documentId, PermissionRegistry.DOCUMENT_SEARCH);
				readPermission = RestrictedAccessManager
					.checkDocumentAccess (documentId, PermissionRegistry.DOCUMENT_READ);
				printPermission = RestrictedAccessManager
					.checkDocumentAccess (documentId, PermissionRegistry.DOCUMENT_PRINT);
				// Each allowed action adds a localized text variable. A denied action adds
				// nothing, so the layout sees that variable as absent.
				if (searchPermission.equals(PermissionAction.ALLOW))
					putVariable (variables, "permission_search", Messages.getString("CArticleResultListEntry.searchingAllowed"));
				if (readPermission.equals(PermissionAction.ALLOW))
					putVariable (variables, "permission_read", Messages.getString("CArticleResultListEntry.readingAllowed"));
				if (printPermission.equals(PermissionAction.ALLOW))
					putVariable (variables, "permission_print", Messages.getString("CArticleResultListEntry.printingAllowed"));
				
				// The icon column has three 22px cells separated by 5px: search in row 1, read in
				// row 3 and print in row 5, each showing its allowed or not-allowed image.
				componentHolders.put(
						"permission_icons", new ComponentHolder()
						{
							@Override
							public void resetToLabel ()
							{
								ImageIcon readIcon = new ImageIcon(Resources.class.getResource("icon_read_allowed.png"));
								ImageIcon readNotIcon = new ImageIcon(Resources.class.getResource("icon_read_not_allowed.png"));
								ImageIcon searchIcon = new ImageIcon(Resources.class.getResource("icon_search_allowed.png"));
								ImageIcon searchNotIcon = new ImageIcon(Resources.class.getResource("icon_search_not_allowed.png"));
								ImageIcon printIcon = new ImageIcon(Resources.class.getResource("icon_print_allowed.png"));
								ImageIcon printNotIcon = new ImageIcon(Resources.class.getResource("icon_print_not_allowed.png"));
								
								CellConstraints cc = new CellConstraints();
								FormLayout formLayout = new FormLayout("pref", "22px, 5px, 22px, 5px, 22px");
								PanelBuilder p = new PanelBuilder(formLayout);
								
								if (searchPermission.equals(PermissionAction.ALLOW))
									p.add(new JLabel(searchIcon),cc.xy(1,1));
								else 
									p.add(new JLabel(searchNotIcon),cc.xy(1,1));
									
								if (readPermission.equals(PermissionAction.ALLOW))
									p.add(new JLabel(readIcon),cc.xy(1,3));
								else p.add(new JLabel(readNotIcon),cc.xy(1,3));
								
								if (printPermission.equals(PermissionAction.ALLOW))
									p.add(new JLabel(printIcon),cc.xy(1,5));
								else p.add(new JLabel(printNotIcon),cc.xy(1,5));
								setComponent(p.getPanel());
							}
						});
				
			}
			
			// Only readable documents get a thumbnail.
			if (readPermission.equals(PermissionAction.ALLOW))
			{
				componentHolders.put (
						"article_thumbnail", new ComponentHolder ()
						{
							@Override
							public void resetToLabel ()
							{
								try
								{
									// Looks up the media asset of this hit's page. An exception
									// here, or while the loader is being started, is logged.
									ResourceId mediaAssetId = RepositoryCache.getMediaAssetId(pageId);
									
									final JLabel thumbnailLabel = new JLabel ();
									// The label is installed first with a fixed preferred size, so
									// the layout reserves the space before the image exists.
									setComponent (thumbnailLabel);
									
									thumbnailLabel.setPreferredSize(
											new Dimension(thumbWidth, thumbHeight));
									
									// Each reset starts a separate thread, named after the asset
									// id, which loads the image at thumbWidth by thumbHeight with
									// thumbQuality.
									Thread t = new Thread(new ImageLoader(mediaAssetId, 
											thumbWidth, thumbHeight, thumbQuality, 
											new ImageTarget(){

												@Override
												public void setImage(Image i) {
													// Receives the loaded image and then repaints the
													// whole result view so that the new icon appears.
													thumbnailLabel.setIcon(new ImageIcon(i));
													Viewer.getResultView().getPanel().repaint();
												}
										
									}), "image retriever " + mediaAssetId);
									
									t.start();
									
								} catch (Exception e)
								{
									LOG.error("", e);
								}
							}
						});
			}
			
			try
			{
				// The displayed title comes from the article_title field, not from the title field
				// filled by getTitle. A missing value becomes empty.
				String title = articleItem.getField("article_title");
				if (title == null)
				{
					title = "";
				}
				// Shorten Title
				if (title.length() > 100)
				{
					// A title over 100 characters keeps its first 100, is cut back to the last
					// space, and always ends in " [...]". For example, a 150-character title whose
					// last space in that range is at index 95 shows 95 characters plus the marker.
					String newtitle = title.substring(0, 100);
					int lastSpace = newtitle.lastIndexOf(' ');
					if (lastSpace != -1)
					{
						newtitle = newtitle.substring(0, lastSpace);
					}
					title = newtitle + " [...]";
				}
				
				putVariable (variables, "article_title", title);
			} catch (Exception e)
			{
				LOG.error ("", e);
			}
			
			// The star rating is left out while a search is still running.
			if (!Viewer.getInstance().getSearchPanel().isSearching())
			{
				componentHolders.put ("relevance", createStarRating (getScore ()));
			}
			
			// Date
			String date = getNumDate();
			
			// Null or empty dates are shown as empty. Any other value is reformatted only when
			// parsing is enabled; with the default patterns, 20010305 becomes 05.03.2001.
			if (date == null || date.length() == 0)
			{
				date = "";
			}
			else if (Settings.getBoolean("el.viewer.docdate.parse", false))
			{

				// Fall back to the raw value if it cannot be parsed.
				try
				{
					date = displayDateFormat.format(storageDateFormat.parse(date));
				}catch (Exception e)
				{
					// A value that cannot be parsed is shown as stored.
					date = getNumDate();
				}
			}						
			
			putVariable (variables, "document_year_label", Messages
					.getString("CERoomResultPublication.yearlabel")
					+ ":");
			putVariable (variables, "document_year", date);

			// Pages
			String firstPage = articleItem
					.getField("article_first_page");
			if (firstPage == null)
			{
				firstPage = "";
			} 
			
			String lastPage = articleItem
					.getField("article_last_page");
			if (lastPage == null)
			{
				lastPage = "";
			}
			// Pages are shown as first - last, or as the first page alone when both match. For
			// example, 12 and 15 give "12 - 15", 7 and 7 give "7", and two missing fields give an
			// empty string.
			String pages = " - " + lastPage;
			if (lastPage.equals(firstPage))
			{
				pages = "";
			}
			putVariable (variables, "number_of_pages_label", Messages
					.getString("CERoomResultPublication.pages")
					+ ":");
			putVariable (variables, "article_pages", firstPage + pages);
			
			// Result position
			putVariable (variables, "position", Integer.toString (getResultPosition ()));

			// Signature
			putVariable (variables, "document_identifier_label",
					Messages.getString("CERoomResultPublication.signatureLabel")+ ":");
			putVariable (variables, "document_identifier",  signature);
			
			// Media-Id	
			putVariable (variables, "document_medianumber_label",
					Messages.getString("CERoomResultPublication.medianumberLabel")+ ":");
			putVariable (variables, "document_medianumber",  medianumber);
			
			
			// Text / Abstract
			
			if (readPermission.equals(PermissionAction.ALLOW))
			{
				// Readers see the abstract. Everyone else gets the configured not-visible text in
				// the current locale's language, or an empty string when none is configured.
				putVariable (variables, "article_abstract", abstr);
			}
			else
			{
				LocalizedStrings notVisible = (LocalizedStrings)Settings.get("el.viewer.search.notvisible.text", null);
				putVariable(
						variables,
						"article_abstract",
						notVisible == null ? "" : notVisible.get(SystemInfo.getLocale().getLanguage()));
			}
			
			// LayoutBuilder combines the form with both maps. The panel is then given the theme's
			// window color and made opaque so that this color is actually painted.
			panel = LayoutBuilder.buildPanel(resultContext, variables, componentHolders);
			panel.setBackground (Viewer.getTheme().windowColor ());
			panel.setOpaque (true);
			panel.invalidate ();
			
			// Repaints the result view so the newly built entry becomes visible.
			Viewer.getResultView().getPanel().repaint();
		}
		catch (Exception e)
		{
			panel = new JPanel ();
			LOG.error ("", e);
		}
		
	
		return panel;
	}
}
