/*
 * Holds one article hit from a search and renders it as a result-list panel. The constructor casts
 * the incoming ResultItem to ArticleResult, copies its identifiers, text and metadata into fields,
 * and derives a display abstract. getPanel fills a map of named text variables and a map of
 * component holders that build their components on demand, then passes both with the form to
 * LayoutBuilder.buildPanel. Document permissions decide whether the thumbnail and the real
 * abstract appear. The finished panel, or an empty one after a failure, is cached for later calls.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.SystemInfo;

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

public class ArticleResultEntry extends de.lanvibex.mybib.el.resultlist.AbstractStarRating
	implements de.lanvibex.mybib.el.resultlist.ArticlePageResult
{
    /**
     * Logging
     */
    private static final Log LOG = LogFactory.getLog(ArticleResultEntry.class);
	
	/**
	 * Publication object
	 */
	protected de.lanvibex.mybib.el.articlesearch.ArticleResult publication = null;
	
	/**
	 * Position in index
	 */
	protected int indexPosition = 0;
	
	/**
	 * Position in result list
	 */
	protected int resultPosition = 0;
	
	/**
	 * Abstract
	 */
	protected String abstr = "";
	
	/**
	 * Publication date
	 */
	protected String numDate = "";

	/**
	 * Document id
	 */
	protected de.lanvibex.mybib.el.document.DocumentId documentId;
	
	/**
	 * Article id
	 */
	protected de.lanvibex.mybib.el.article.ArticleId articleId;
		
	/**
	 * Page id
	 */
	protected de.lanvibex.mybib.el.document.PageId pageId;
	
	/**
	 * Full-text
	 */
	protected String text = "";

	/**
	 * Region data
	 */
	protected byte[] textRegions = null;
	
	/**
	 * Search hit score
	 */
	protected float score = 0.0f;
	
	protected String medianumber = "";
	
	protected String signature = "";
	
	protected String title = "";
	
	protected int numberOfPages = 0;
	
	/**
	 * View Counter
	 */
	private boolean viewCounterEnabled = false;
		
	/**
	 * Cached result of getPanel; once it is set, later changes made through the setters do not
	 * show up in it.
	 */
	private JPanel panel = null;
	
	/**
	 * Reference to the form object.
	 */
	private de.lanvibex.mybib.el.form.Form form;
	
	/**
	 * Date formats
	 */
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat(
				de.lanvibex.mybib.util.Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));
		
	/**
	 * Together with displayDateFormat this converts stored document dates into display form when
	 * the docdate.parse setting is on; both patterns come from settings, with the shown defaults.
	 */
	private SimpleDateFormat storageDateFormat = new SimpleDateFormat(
				de.lanvibex.mybib.util.Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));	

	/**
	 * Constructor.
	 * 
	 * @param form form object
	 * @param indexPosition position in index
	 * @param resultPosition position in result list
	 * @param score search hit score
	 * @param publication wrapped publication
	 * @param formattedAbstract formatted abstract string
	 * @param availability document availability
	 */
	public ArticleResultEntry(
			de.lanvibex.mybib.el.form.Form form, 
			int indexPosition, 
			int resultPosition, 
			float score, 
			de.lanvibex.mybib.el.query.ResultItem publication, 
			String formattedAbstract,
			de.lanvibex.mybib.el.transfer.DocumentAvailability availability)
	{
		this.form = form;
		// Throws ClassCastException unless the item is an ArticleResult; every field read below
		// depends on this cast.
		this.publication = (de.lanvibex.mybib.el.articlesearch.ArticleResult) publication;
		
		/*
		 * initialize entry data
		 */
		
		this.indexPosition = indexPosition;
		this.resultPosition = resultPosition;
		this.score = score;
		// numDate is kept in stored form here; getPanel reformats it only for display.
		this.numDate = this.publication.getNumDate();
		this.documentId = this.publication.getDocumentId();
		this.articleId = this.publication.getArticleId();
		this.pageId = this.publication.getPageId();
		this.text = this.publication.getText();
		this.textRegions = this.publication.getTextRegions();
		this.abstr = formattedAbstract;
		this.medianumber = this.publication.getField("document_medianumber");
	
		/*
		 * use full text if the abstract is empty
		 */
		if (this.abstr.length() == 0)
		{
		    // The abstract falls back to the full text when the formatted abstract is empty;
		    // formattedAbstract must be non-null, because its length is tested before this
		    // fallback.
		    this.abstr = this.text;
		}
		
		/*
		 * truncate abstract text
		 */
		if (this.abstr.length() >= 1500)
		{
		    // Truncation keeps the first 1499 characters and, if any space is among them, cuts
		    // back to the last space and appends " [...]". A 2000-character abstract whose last
		    // space in that prefix is at index 1490 becomes 1490 characters plus the marker. With
		    // no space, all 1499 characters stay and no marker is added.
		    this.abstr = this.abstr.substring(0, 1499);
		    int p = this.abstr.lastIndexOf(' ');
		    if (p != -1)
		    {
		        this.abstr = this.abstr.substring(0, p) + " [...]";
		    }
		}		
		
		this.signature = this.publication.getSignature();
		this.title = this.publication.getTitle();
		this.numberOfPages = this.publication.getNumberOfPages();
		this.viewCounterEnabled = de.lanvibex.mybib.util.Settings.getBoolean("el.viewer.check.viewcounter", false);
	}

	public String getSignature()
	{
		return signature;
	}

	public String getTitle()
	{
		return title;
	}

	public int getNumberOfPages()
	{
		return numberOfPages;
	}
	
	@Override
	public int getIndexPosition()
	{
		return indexPosition;
	}

	public void setIndexPosition(int indexPosition)
	{
		this.indexPosition = indexPosition;
	}

	public int getResultPosition()
	{
		return resultPosition;
	}

	public void setResultPosition(int resultPosition)
	{
		this.resultPosition = resultPosition;
	}
	
	public float getScore()
	{
		return score;
	}

	public void setScore(float score)
	{
		this.score = score;
	}
	
	public String getNumDate()
	{
		return numDate;
	}

	public void setNumDate(String numDate)
	{
		this.numDate = numDate;
	}

	@Override
	public de.lanvibex.mybib.el.document.DocumentId getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(de.lanvibex.mybib.el.document.DocumentId documentId)
    {
        this.documentId = documentId;
    }
    
	@Override
	public de.lanvibex.mybib.el.article.ArticleId getArticleId()
	{
		return articleId;
	}

	public void setArticleId(de.lanvibex.mybib.el.article.ArticleId articleId)
	{
		this.articleId = articleId;
	}

	@Override
	public de.lanvibex.mybib.el.document.PageId getPageId()
	{
		return pageId;
	}

	public void setPageId(de.lanvibex.mybib.el.document.PageId pageId)
	{
		this.pageId = pageId;
	}

	public String getAbstract()
	{
		return abstr;
	}

	public void setAbstract(String abstr)
	{
		this.abstr = abstr;
	}
	
	@Override
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public byte[] getTextRegions()
	{
		// Returns the stored array itself, so callers share it with this entry.
		return textRegions;
	}
    
    @Override
    public synchronized JPanel getPanel() 
    {
        // The synchronized method and this null check mean the panel is built at most once per
        // entry, even with concurrent callers; a failed build also counts, because the catch
        // caches an empty panel.
        if (panel != null) return panel;

    	try
    	{
	    	// variables and components for the panel layout
    		Hashtable variables = new Hashtable();
	    	Map components = new Hashtable();
	    	
	    	// a variable is used for each label and text
	    	de.lanvibex.mybib.el.access.PermissionAction searchPermission;
	    	de.lanvibex.mybib.el.access.PermissionAction readPermission;
	    	de.lanvibex.mybib.el.access.PermissionAction printPermission;
	    	
			// check used document permissions
			// checks are skipped if unrestricted search is enabled
			if (de.lanvibex.mybib.util.Settings.getBoolean("el.viewer.search.unrestricted", false))
			{
				// With unrestricted search only readPermission is set, to ALLOW; the search and
				// print checks, the permission_* variables and the permission icons are all
				// skipped.
				readPermission = de.lanvibex.mybib.el.access.PermissionAction.ALLOW;				
			}
			else
			{
				// document search
				searchPermission = de.lanvibex.mybib.cache.RestrictedAccessManager.checkDocumentAccess(
						this.documentId, 
						de.lanvibex.mybib.el.access.PermissionRegistry.DOCUMENT_SEARCH);
				
				// document read
				readPermission = de.lanvibex.mybib.cache.RestrictedAccessManager.checkDocumentAccess(
						this.documentId, 
						de.lanvibex.mybib.el.access.PermissionRegistry.DOCUMENT_READ);
				
				// document print
				printPermission = de.lanvibex.mybib.cache.RestrictedAccessManager.checkDocumentAccess(
						this.documentId, 
						de.lanvibex.mybib.el.access.PermissionRegistry.DOCUMENT_PRINT);
				
							
				/*
				 * Permissions preparation.
				 */
				if (searchPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
				{
		    		// Each permission_* variable is set only when that permission is ALLOW; for a
		    		// denied permission the variable is simply absent from the map.
		    		putVariable(
		    					variables,
								"permission_search",
								de.lanvibex.mybib.el.viewer.Messages.getString("CArticleResultListEntry.searchingAllowed"));
				}
				if (readPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
				{
					putVariable(variables,
								"permission_read",
								de.lanvibex.mybib.el.viewer.Messages.getString("CArticleResultListEntry.readingAllowed"));
				}
				if (printPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
				{
					putVariable(variables,
								"permission_print",
								de.lanvibex.mybib.el.viewer.Messages.getString("CArticleResultListEntry.printingAllowed"));
				}
				

			    // The holder's resetToLabel builds a one-column panel with three rows for search,
			    // read and print, each 22px high with 5px gaps, showing the allowed or not-allowed
			    // icon for each permission; icons and panel are created anew each time
			    // resetToLabel runs.
			    components.put("permission_icons",
			    		new de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder()
			    	    {
			                @Override
			                public void resetToLabel()
			                {
		                		ImageIcon iconRead = new ImageIcon(ViewerTheme.class.getResource("icon_read_allowed.png")); 
			                	ImageIcon iconNoRead = new ImageIcon(ViewerTheme.class.getResource("icon_read_not_allowed.png"));				                	
				                
			                	ImageIcon iconSearch = new ImageIcon(ViewerTheme.class.getResource("icon_search_allowed.png")); 
				                ImageIcon iconNoSearch = new ImageIcon(ViewerTheme.class.getResource("icon_search_not_allowed.png"));

				                ImageIcon iconPrint = new ImageIcon(ViewerTheme.class.getResource("icon_print_allowed.png")); 
				                ImageIcon iconNoPrint = new ImageIcon(ViewerTheme.class.getResource("icon_print_not_allowed.png"));
				                
				                CellConstraints cc = new CellConstraints(); 
			            		FormLayout layout = new FormLayout("pref","22px, 5px, 22px, 5px, 22px");
							    PanelBuilder pb = new PanelBuilder(layout);

							    if (searchPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
							    {
							    	pb.add(new JLabel(iconSearch), cc.xy(1,1));
							    }
							    else 
							    {
							    	pb.add(new JLabel(iconNoSearch), cc.xy(1,1));
							    }
			            		if (readPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
							    {
							    	pb.add(new JLabel(iconRead), cc.xy(1,3));
							    }
							    else 
							    {
							    	pb.add(new JLabel(iconNoRead), cc.xy(1,3));
							    }
			            		if (printPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
							    {
							    	pb.add(new JLabel(iconPrint), cc.xy(1,5));
							    }
							    else 
							    {
							    	pb.add(new JLabel(iconNoPrint), cc.xy(1,5));
							    }
			                				    
			            		setComponent(pb.getPanel());
			                }
			            });
			}
			
			// Without read permission no thumbnail holder is registered, so no page image is
			// requested for this entry.
			if (readPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
			{
	    		/*
		    	 * thumbnail
		    	 */
		    	components.put(
	    			"article_thumbnail",
				  	new de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder()
				  	{
				  		@Override
				  		public void resetToLabel()
				  		{
				  			try
				  			{
				  				// request page media asset id
				  			    de.lanvibex.mybib.el.urlcache.ResourceId mediaAssetId = de.lanvibex.mybib.cache.RepositoryCache.getMediaAssetId(pageId);
				  		        
					  			// create label
					  			final JLabel label = new JLabel();
					  			// The empty label is installed and sized to thumbWidth by
					  			// thumbHeight before loading starts, so the layout reserves its
					  			// space while the image is still missing.
					  			setComponent(label);
					  			label.setPreferredSize(new Dimension(de.lanvibex.mybib.search.ArticleResultEntry.thumbWidth, de.lanvibex.mybib.search.ArticleResultEntry.thumbHeight));
					  		
					  			// run downloader
					  			(new Thread(
					  					new de.lanvibex.mybib.pageimage.ImageLoader(
							  					mediaAssetId,
							  					de.lanvibex.mybib.search.ArticleResultEntry.thumbWidth, 
							  					de.lanvibex.mybib.search.ArticleResultEntry.thumbHeight,
							  					de.lanvibex.mybib.search.ArticleResultEntry.thumbQuality,
							  					new de.lanvibex.mybib.pageimage.ImageTarget() {
							  						@Override
							  						public void setImage(Image image)
							  						{
							  							// Called by the loader with the finished image; the
							  							// whole result view is repainted so that the new
							  							// icon appears.
							  							label.setIcon(new ImageIcon(image));
									  		  			de.lanvibex.mybib.el.viewer.Viewer.getResultView().getPanel().repaint();						
							  						}}),
							  					"image retriever " + mediaAssetId)).start();
				  			}
				  			catch(Exception e)
				  			{
				  				// If the media asset lookup fails, no label is set and the error
				  				// is only logged; failures inside the loader thread do not reach
				  				// this catch.
				  				LOG.error("", e);
				  			}
				  		}
				  	});
	    	}
	    	
			/*
	    	 * article title
	    	 */
	    	try
	    	{
	    		// This local title comes from the article_title field and shadows the title field
	    		// set in the constructor.
	    		String title = publication.getField("article_title");
	    		
	    		if (title == null)
	    		{
	    			title = "";
	    		}
	    		
	    		/*
				 * abbreviate long article titles
				 */
		    	if (title.length() > 100)
				{
		    		// Titles over 100 characters are cut to 100, then back to the last space if
		    		// there is one, and always get " [...]"; a 130-character title whose last
		    		// space in the first 100 is at index 95 shows 95 characters plus the marker.
		    		title = title.substring(0,100);
				    
				    int p = title.lastIndexOf(' ');
				    
				    if (p != -1)
				    {
				    	title = title.substring(0,p);
				    }
				    
				    title += " [...]";
				}
			    
			    putVariable(variables, "article_title", title);
	    	}
	    	catch(Exception e)
	    	{
	    		// A failure here only drops the article_title variable; the rest of the panel is
	    		// still built.
	    		LOG.error("", e);
	    	}
	    	
	    	
	    	/*
	    	 * relevance stars in case of no resultsort
	    	 */
	    	if (!de.lanvibex.mybib.el.viewer.Viewer.getInstance().getSearchPanel().isResultSorted())
	    	{
	    		components.put("relevance", createStarRating(getScore()));
	    	}

	    	/*
	    	 * document date
	    	 */
	    	String docdate = this.getNumDate();
	        
	        if ((docdate == null) || (docdate.length() == 0))
	        {
	        	docdate = "";
	        }
	        else
	        {
	        	// When parsing is enabled, the stored value is read with the storage pattern and
	        	// written with the display pattern; if it does not parse, the raw stored value is
	        	// shown, as it also is when parsing is disabled.
	        	if (de.lanvibex.mybib.util.Settings.getBoolean("el.viewer.docdate.parse", false))
				{
	        		try
	        		{
						docdate = displayDateFormat.format(
								storageDateFormat.parse(docdate));
					}
	        		catch(Exception e)
					{
	        			docdate = this.getNumDate();
					}
				}
	        }
	        // document year
			putVariable(variables,
					    "document_year_label",
					    de.lanvibex.mybib.el.viewer.Messages.getString("CERoomResultPublication.yearlabel") + ":");
			putVariable(variables,
					    "document_year",
					    docdate);
				
	    	/*
			 * page numbers
			 */
			{
				String firstPg = publication.getField("article_first_page");
				
				if (firstPg == null)
				{
					firstPg = "";
				}
				
				String lastPg = publication.getField("article_last_page");
				
				if (lastPg == null)
				{
					lastPg = "";
				}
				
				String lastPgFormatted = null;
				
				// Missing page fields become empty strings. A single-page article shows one
				// number: first "7" and last "7" give "7", while "12" and "15" give "12 - 15", and
				// a missing last page after "5" gives "5 - ".
				if (lastPg.equals(firstPg))
				{
					lastPgFormatted = "";
				}
				else			
				{
					lastPgFormatted = " - " + lastPg;
				}
						
				putVariable(variables,
							"number_of_pages_label",
							de.lanvibex.mybib.el.viewer.Messages.getString("CERoomResultPublication.pages") + ":");		
				putVariable(variables,
						    "article_pages",
						    firstPg + lastPgFormatted);
			}
			
			// position number
			putVariable(variables,
					    "position",
					    Integer.toString(getResultPosition()));
			
			// signature / document identifier
			putVariable(variables,
						"document_identifier_label",
						de.lanvibex.mybib.el.viewer.Messages.getString("CERoomResultPublication.signatureLabel") + ":");
			putVariable(variables,
						"document_identifier",
						signature);
			
			// medianumber
			putVariable(variables,
						"document_medianumber_label",
						de.lanvibex.mybib.el.viewer.Messages.getString("CERoomResultPublication.medianumberLabel") + ":");
			putVariable(variables,
						"document_medianumber",
						this.medianumber);
			
			// abstract
			if (readPermission.equals(de.lanvibex.mybib.el.access.PermissionAction.ALLOW))
			{
				putVariable(variables, "article_abstract", abstr);
			}
			else
			{
				// text if not available for current user
				Object notVisibleText = de.lanvibex.mybib.util.Settings.get("el.viewer.search.notvisible.text", "");
				// The not-visible text is used only if the setting holds LocalizedStrings, picked
				// by the system locale's language; any other value, including the default empty
				// string, yields an empty abstract.
				putVariable(variables, "article_abstract", 
						notVisibleText instanceof de.lanvibex.mybib.util.LocalizedStrings ? ((de.lanvibex.mybib.util.LocalizedStrings) notVisibleText).get(SystemInfo.getLocale().getLanguage()) : "");
			}
			
	    	// finally build panel
			panel = de.lanvibex.mybib.el.form.LayoutBuilder.buildPanel(
				form,
				variables,
				components);
			
			// The theme's window colour is applied after the build, and the result view repaints
			// so that the new panel shows up.
			panel.setBackground(de.lanvibex.mybib.el.viewer.Viewer.getTheme().windowColor());
			panel.setOpaque(true);		
			panel.invalidate();
			de.lanvibex.mybib.el.viewer.Viewer.getResultView().getPanel().repaint(); 
    	}
		catch(Exception e)
		{
			// On any failure an empty panel is cached, so later calls return it without retrying
			// the build.
			panel = new JPanel();
			LOG.error("", e);
		}
        			
		return panel;
    }
}
