/*
 * Shows search hits as a paged, clickable list below an optional search bar, a navigation bar and
 * a separator line. showResults starts a background thread that polls the search engine until the
 * result is complete, feeding each new count and result info into the list model and navigation
 * bar, and swaps the waiting label for the list or the no-hits label on the event thread. A left
 * click makes the clicked hit current in the result view, and reload then opens it as a document,
 * page, article page, person dialog or entity dialog; a right click builds a popup menu. Locale
 * changes refresh the label texts and may repeat the search.
 */
package de.lanvibex.mybib.search.list;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.entity.dialog.EntityViewerDialog;
import de.lanvibex.mybib.entity.dialog.PersonDialog;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.PersonVocabulary;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.resultlist.AbstractResultPager;
import de.lanvibex.mybib.el.resultlist.ArticlePageResult;
import de.lanvibex.mybib.el.resultlist.MarkerResult;
import de.lanvibex.mybib.el.resultlist.PageIdResult;
import de.lanvibex.mybib.el.resultlist.PageLinkResult;
import de.lanvibex.mybib.el.resultlist.ResultsToolBar;
import de.lanvibex.mybib.el.resultlist.SearchEngine;
import de.lanvibex.mybib.el.resultlist.SearchResult;
import de.lanvibex.mybib.el.resultlist.SearchToolBar;
import de.lanvibex.mybib.el.resultlist.UriResult;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.UnknownServiceException;
import de.lanvibex.mybib.el.locator.InvalidSessionException;
import de.lanvibex.mybib.el.util.Sleeper;
import de.lanvibex.mybib.el.viewer.ViewContainer.Mode;
import de.lanvibex.mybib.el.viewer.StatusBar.ProgressEntry;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublicationResultPane extends AbstractResultPager implements ChangeListener
{
	private static final Log LOG = LogFactory.getLog( PublicationResultPane.class );

	private SearchToolBar searchToolBar;

	private ResultsToolBar navigationBar;

	private JScrollPane resultScrollPane;
	
	private ResultListModel resultListModel = null;

	private JList resultList = new JList();

	/**
	 * Row currently painted with the hover color, or -1 when none; the motion listener uses it to
	 * restore that row to white, and it is reset to -1 whenever the list content is replaced.
	 */
	private int hoveredIndex = -1;
	
	/** links to the object that provides more items */
	private SearchEngine resultProvider;

	/** result info from the server */
	private QueryResult resultInfo = null;

	/** "no hits" message */
	private JLabel noHitsLabel = new JLabel();

	/** "wait while searching" message */
	private JLabel searchingLabel = new JLabel();

	/** panel between the search panel and the result list */
	JPanel separatorPanel = new JPanel();

	/** container format */
	FormLayout formLayout = null;

	/** utility to set up the container */
	PanelBuilder panelBuilder = null;
	
	/** utility to place component inside the container */
	CellConstraints cellConstraints = new CellConstraints();

	/** flag indicating to show the search panel */
	private boolean showSearchToolBar = false;

    /** thread to populate model */
    private Thread populateThread = null;

	/**
	 * Page size comes from the navigation bar, and the pager starts at the first hit with zero
	 * results until showResults delivers a count.
	 */
	public PublicationResultPane() 
	{
    	initComponents();
    	setPageSize( navigationBar.getNumberPerPage() );
    	setPageStart( 0 );
    	updatePageEnd();
    	setNumberOfResults( 0 );
    	getPanel().setVisible( true );
    }

    private void initComponents() 
    {
    	// Rows 2, 4, 6 and 8 hold search bar, navigation bar, separator and content; with the
    	// setting off row 2 is 0px, so the search bar that showContent still adds there takes no
    	// height.
    	showSearchToolBar = Settings.getBoolean( "el.viewer.toolbar.search", false );

		if( showSearchToolBar ) 
			formLayout = new FormLayout( "10px, fill:pref:grow, 10px", "10px, pref, 0px, pref, 10px, pref, 10px, fill:pref:grow, 10px" );
		else
			formLayout = new FormLayout( "10px, fill:pref:grow, 10px", "10px, 0px, 0px, pref, 10px, pref, 10px, fill:pref:grow, 10px" );

		searchToolBar = new SearchToolBar( this );
    	navigationBar = new ResultsToolBar( this );
    	
    	resultListModel = new ResultListModel();
		resultList = new JList();
		resultList.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
	    resultList.setModel( resultListModel );
		// The hand cursor marks hits as clickable; a click switches to the wait cursor while the
		// hit opens.
		resultList.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		
		resultScrollPane = new JScrollPane();
	    JScrollBar hScrollBar = new JScrollBar( JScrollBar.HORIZONTAL );
	    hScrollBar.setUI( Viewer.getTheme().getScrollBarUI() );
		resultScrollPane.setHorizontalScrollBar( hScrollBar );
	    JScrollBar vScrollBar = new JScrollBar( JScrollBar.VERTICAL );
	    vScrollBar.setUI( Viewer.getTheme().getScrollBarUI() );
		// Arrow and wheel scrolling move 18 pixels per unit.
		vScrollBar.setUnitIncrement( 18 );
		resultScrollPane.setVerticalScrollBar( vScrollBar );
		resultScrollPane.setBorder( BorderFactory.createEmptyBorder()  );
	    resultScrollPane.setViewportView( resultList );
	    resultScrollPane.getViewport().setBackground( Color.WHITE );
	    
	    // A zero preferred size keeps the list's length out of the layout, so the growing content
	    // row alone decides how much space the list gets.
	    resultScrollPane.setPreferredSize( new Dimension( 0,0 ) );
	    resultScrollPane.getVerticalScrollBar().setValue( 0 );
	    resultScrollPane.getVerticalScrollBar().setBlockIncrement( 1 );

		separatorPanel.setBackground( Viewer.getTheme().separatorColor() );
  		separatorPanel.setPreferredSize( new Dimension( 600, 1 ) );
  		
	    getPanel().setBackground( Color.WHITE );
	    getPanel().setOpaque( true );

	    /* add a mouse listener to the result list */
		resultList.addMouseListener(new MouseAdapter() 
		{
		    @Override
		    public void mouseClicked(MouseEvent e) 
		    {
				// setEnabled toggles this, so clicks are ignored while the pane is disabled.
				if(!resultList.isEnabled()) 
					return;
				
		    	/* left button */
				if(e.getButton() == MouseEvent.BUTTON1) 
				{
			    	try 
			    	{
						resultList.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
				    	// The selection index is relative to the current page, so adding the page
				    	// start gives the absolute hit; row 3 on a page starting at 20 makes hit
				    	// 23 current, which reload then reads through getCurrentIndex.
				    	Viewer.getResultView().goToResult( resultList.getSelectedIndex() + Viewer.getResultView().getPageStart() );

						/* open the result document */
				    	reload();
			    	} 
			    	catch( ObjectAccessException ex ) 
			    	{
						Viewer.showError(ex);
					} 
			    	catch( ServiceException ex ) 
			    	{ 
			    		Viewer.showError(ex); 
			    	} 
			    	catch( BrokerException ex ) 
			    	{ 
			    		Viewer.showError(ex); 
			    	} 
			    	catch( Exception ex ) 
			    	{ 
			    		LOG.error( "", ex ); 
				    	DialogHelper.showMessage( Viewer.getMainFrame(), Messages.getString( "CPublicationResultPane.documentviewerrormessage" ), Messages.getString( "CPublicationResultPane.error" ), JOptionPane.ERROR_MESSAGE );
			    	} 
			    	finally 
			    	{
						// Restores the hand cursor whether the hit opened or failed.
						resultList.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
			    	}
				} 
		    	/* right button */
				else if(e.getButton() == MouseEvent.BUTTON3) 
				{
					DocumentId documentId = null;
					
					ResultPopupMenu popupMenu = null;
					// The right click uses the row under the pointer, not the current selection.
					int index = resultList.locationToIndex( e.getPoint() );
					SearchResult result = (SearchResult)resultListModel.getElementAt( index );
					
					// Page results pass their page id to the menu; marker and other results pass
					// null, giving a document-level menu.
					if( result instanceof PageLinkResult )
					{
						PageLinkResult pageLinkResult = (PageLinkResult)result;
						documentId = pageLinkResult.getDocumentId();
						popupMenu = new ResultPopupMenu( resultInfo.getOriginalQueries(), documentId, pageLinkResult.getPageId() );
					}
					else if( result instanceof PageIdResult )
					{
						PageIdResult pageIdResult = (PageIdResult)result;
						documentId = pageIdResult.getDocumentId();
						popupMenu = new ResultPopupMenu( resultInfo.getOriginalQueries(), documentId, pageIdResult.getPageId() );
					}
					else if( result instanceof MarkerResult )
					{
						documentId = ((MarkerResult)result).getDocumentId();
						popupMenu = new ResultPopupMenu( resultInfo.getOriginalQueries(), documentId, null );
					}
					else
					{
						documentId = result.getDocumentId();
						popupMenu = new ResultPopupMenu( resultInfo.getOriginalQueries(), documentId, null );
					}

					// An empty menu is not shown; ResultPopupMenu adds its only item only when a
					// setting enables it.
					if( popupMenu.getSubElements().length > 0 ) 
						popupMenu.show( resultList, e.getX(), e.getY() );
				}
			}
		});
		
		/* add mouse motion listener to result panel */
		resultList.addMouseMotionListener(new MouseMotionAdapter() 
		{
		     @Override
		     public void mouseMoved(MouseEvent ev) 
		     {
		    	 super.mouseMoved(ev);
					if( !resultList.isEnabled() )
						return;
					
		    	 int index = resultList.locationToIndex( ev.getPoint() );
			     // Nothing changes while the pointer stays on the same row, which avoids a repaint
			     // on every move.
			     if( index == hoveredIndex )
			    	 return;
			     
			     /* reset color of current item */
			     if( hoveredIndex != -1 ) 
			     {
			    	 SearchResult result = (SearchResult)resultListModel.getElementAt( hoveredIndex );
					 // The color is set on the result's own panel, which the renderer returns as
					 // the cell, so it shows on the next repaint.
					 result.getPanel().setBackground( Color.WHITE );
			     }
			     
			     /* get the hovered SearchResult */
			     if( index != -1 ) 
			     {
			    	 SearchResult result = (SearchResult)resultListModel.getElementAt( index );
			    	 
			    	 if( result != null )
			    		 result.getPanel().setBackground( Viewer.getTheme().hoverColor() );
			     }
			     
			     hoveredIndex = index;
			     resultList.repaint();
			     resultScrollPane.requestFocusInWindow();
			}
		});

		
		/* add cell renderer */
		resultList.setCellRenderer( new ListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// Ignores the passed value and the selection flags and returns each result's own
				// panel, so selection is not painted; rows are highlighted only by the hover
				// color.
				SearchResult result = (SearchResult)resultListModel.getElementAt(index);
				return result.getPanel();
			}
		});


		Messages.addChangeListener( this );
		Viewer.getInstance().getSearchPanel().addChangeListener( this );
		// The first call, with the system locale as source, fills the label texts the same way a
		// later language change does.
		stateChanged( new ChangeEvent( SystemInfo.getLocale() ) );
    }

    @Override
    public void reload() throws ObjectAccessException, InvalidSessionException, UnknownServiceException, Exception
    {
    	// Without a selected row there is nothing to open.
    	if( resultList.getSelectedIndex() == -1 )
    		return;

    	// Absolute hit index set by goToResult; the loop below waits at most 100 times 100 ms,
    	// about ten seconds, then reads the entry whether it has loaded or not.
    	int index = Viewer.getResultView().getCurrentIndex();
    	/* a hit on the next or previous page is loaded in the background: wait for it */
    	for( int i = 0; i < 100 && !resultListModel.isLoaded( index ); i++ )
    		Sleeper.sleepElapsed( 100, false );
    	SearchResult result = resultListModel.getListEntryAt( index );

    	if( result instanceof MarkerResult )
    	{
    		Viewer.showDocument( ((MarkerResult)result).getDocumentId() );
    	}
    	else if( result instanceof PageLinkResult )
    	{
    		List<PageId> pageIds = RepositoryCache.getPageIds( result.getDocumentId() );
    		// The TreeSet sorts the page ids and drops duplicates, so the selected index is the
    		// page's position in that sorted list; indexOf gives -1 if the page is not there.
    		Set<PageId> set = new TreeSet<PageId>( pageIds );
    		List<PageId> sortedPageIds = new ArrayList<PageId>( set );
    		
    		/* page index */
    		PageId pageId = ((PageLinkResult)result).getPageId();
    		int selectedPageIndex = sortedPageIds.indexOf( pageId );
			Viewer.showDocumentPage( result.getDocumentId(), pageId );
			Viewer.getDocumentView().select( selectedPageIndex );
    	}
    	else if( result instanceof PageIdResult )
    	{
    		List<PageId> pageIds = RepositoryCache.getPageIds( result.getDocumentId() );
    		Set<PageId> set = new TreeSet<PageId>( pageIds );
    		List<PageId> sortedPageIds = new ArrayList<PageId>( set );
    		
    		/* page index */
    		PageId pageId = ((PageIdResult)result).getPageId();
    		int selectedPageIndex = sortedPageIds.indexOf( pageId );
			Viewer.showDocumentPage( result.getDocumentId(), pageId );
			Viewer.getDocumentView().select( selectedPageIndex );
    	}
    	else if( result instanceof ArticlePageResult )
    	{
    		// Article pages open the article view at the page, then select it by the same sorted
    		// index.
    		List<PageId> pageIds = RepositoryCache.getPageIds( result.getDocumentId() );
    		Set<PageId> set = new TreeSet<PageId>( pageIds );
    		List<PageId> sortedPageIds = new ArrayList<PageId>( set );
    		
    		/* page index */
    		PageId pageId = ((ArticlePageResult)result).getPageId();
    		int selectedPageIndex = sortedPageIds.indexOf( pageId );
    		ArticleId articleId = ((ArticlePageResult)result).getArticleId();
    		Viewer.showDocumentView( result.getDocumentId(), articleId, pageId );
			Viewer.getDocumentView().select( selectedPageIndex );
    	}
    	else if( result instanceof UriResult)
    	{
			UriResult uriResult = (UriResult)result;
			String entityId = uriResult.getUri();
			String type = uriResult.getType();

			// Person entities open a person dialog for the first identity record of person type;
			// if there is none, nothing opens.
			if( PersonVocabulary.personType.equals( type ) )
			{
				List<EntityData> entityDatas = Viewer.getInstance().getRepositoryService().getEntityIdentityDatas(entityId);
				for( EntityData entityData: entityDatas )
					if( PersonVocabulary.personType.equals( entityData.getType() ) )
					{
						PersonDialog personDialog = new PersonDialog( Viewer.getMainFrame(), entityData );
						personDialog.setVisible( true );
						break;
					}
			}
			else
			{
				List<EntityData> entityIdentityDatas = Viewer.getInstance().getRepositoryService().getEntityIdentityDatas(entityId);
				// Maps each identity's URI to its link set, with one repository call per identity,
				// for the entity dialog.
				Map documentLinksPerEntity = new Hashtable();
				
				for( EntityData entityData: entityIdentityDatas )
					documentLinksPerEntity.put( entityData.getUri(), Viewer.getInstance().getRepositoryService().getEntityLinkSet( entityData.getUri() ) );

				EntityViewerDialog entityPreview = new EntityViewerDialog( 
						Viewer.getMainFrame(), 
						Viewer.getInstance().getRepositoryService(), 
						entityId, 
						documentLinksPerEntity, 
						entityIdentityDatas );
				entityPreview.setVisible( true );
			}
    	}
    	else
    	{
    		// Any other result type opens the whole document.
    		Viewer.showDocument( result.getDocumentId() );
    	}
    }
    
	@Override
	public ResultsToolBar getResultPane()
	{
		return navigationBar;
	}

	@Override
	public SearchToolBar getRenderer()
	{
		return searchToolBar;
	}

	/**
	 * Shows the search panel, the result navigation bar and the color bar,
	 * and the given component below them.
	 */
	private void showContent( Component content, String alignment )
	{
		// The panel is rebuilt on each call, so the content row holds exactly one component: the
		// waiting label, the list or the no-hits label.
		getPanel().removeAll();
		panelBuilder = new PanelBuilder( formLayout, getPanel() );

		/* search panel or empty panel */
		panelBuilder.add( searchToolBar, cellConstraints.xy(2, 2) );

		/* result navigation bar */
		panelBuilder.add( navigationBar, cellConstraints.xy(2, 4) );

		/* color bar (fake text field) */
		panelBuilder.add( separatorPanel, cellConstraints.xy(2, 6) );

		panelBuilder.add( content, cellConstraints.xy(2, 8, alignment) );

		// validate and repaint are needed after removeAll and add for the new layout to appear.
		getPanel().validate();
		getPanel().repaint();
	}

	@Override
	public void showResults( final QueryResult result, final SearchEngine provider ) 
	{
		try 
		{
			resultInfo = result;
			this.resultProvider = provider;

			/* remove all unnecessary components */
			setPageStart(0);
			navigationBar.setNumberOfResults( 0 );

	    	/* search panel, navigation bar, color bar and the please wait message */
	    	showContent( searchingLabel, "fill, top" );
	    	
	    	// Polling runs off the event thread because fetchContent and the sleeps block; layout
	    	// changes are posted back with invokeLater.
	    	Thread thread = new Thread( "populate result list " + result.getResultId())
	    	{
	    		// Held per thread, so each search swaps the waiting label for the list at most
	    		// once.
	    		boolean headerAdded = false;
	    		
	    		@Override
	    		public void run() 
	    		{
	    			/* show status message */
	    			ProgressEntry progressEntry = Viewer.getEventTracker().addTask(Messages.getString("CPublicationResultPane.searching"), -1, 1);
	    			
	    			try 
	    			{
		    			int number = 0;

		    			/* clear the result model */
		    			resultListModel.clear();
		    			
		    			/* retrieve the first result page */
		    			resultListModel.showInterval(0, navigationBar.getNumberPerPage() - 1);

		    			/* poll the result info until the search is completed */
		    			for(int i = 0; i < 200; i++)
		    			{
	    					// A newer showResults replaces populateThread, so an older thread
	    					// stops at the next check instead of writing its results over the new
	    					// search.
	    					if (populateThread != this) return;
	    					
		    				try 
		    				{
		    					QueryResult fetchedInfo = resultProvider.fetchContent( result.getResultId() );
		    					if (populateThread != this) return;
		    					resultInfo = fetchedInfo;
			    				
			    				// While the count is unchanged the thread waits 100 ms for the
			    				// first 120 rounds and 1 s after that; if the search never
			    				// completes, the loop ends after 200 rounds, about 12 s plus 80 s
			    				// of waiting.
			    				if( resultInfo.getNumberOfResults() == number ) 
			    				{
			    					if( i < 120)
			    						Sleeper.sleepElapsed( 100, false );
			    					else
			    						Sleeper.sleepElapsed( 1000, false );
			    				}
			    				
			    				number = resultInfo.getNumberOfResults();
					    		setNumberOfResults( resultInfo.getNumberOfResults() );
					    		updatePageEnd();
				    			resultListModel.set( resultProvider, resultInfo );
				    	    	navigationBar.setResultInfo( resultInfo );

				    	    	hoveredIndex = -1;

				    	    	/* replace the waiting message with the result list */
								if( resultInfo.getNumberOfResults() > 0 && !headerAdded )
								{
									headerAdded = true;

									/* the result list below the bars, on the event thread */
									SwingUtilities.invokeLater( new Runnable()
									{
										public void run()
										{
											showContent( resultScrollPane, "fill, fill" );
										}
									} );
								}
							} 
		    				catch( Exception ex ) 
		    				{
			    				LOG.warn( "could not update result info", ex );
							} 
		    				finally 
		    				{
		    					// Checked even after a failed fetch, in which case the last
		    					// fetched info decides; a completed result stops polling.
		    					if( resultInfo.isCompleted() )
		    						break;
		    				}
		    			}

		    			if (populateThread != this) return;

		    			LOG.debug( "results " + resultInfo.getNumberOfResults() );

		    			// A final update covers both a completed search and a loop that ran out of
		    			// rounds.
		    			resultListModel.set( resultProvider, resultInfo );
		    			navigationBar.setResultInfo( resultInfo );
		    			
		    			setNumberOfResults( resultInfo.getNumberOfResults() );
	
		    			updatePageEnd();
		    			// The field shows a 1-based range, so a page starting at 0 with end 19
		    			// reads 1 to 20.
		    			navigationBar.setRangeInField( getPageStart() + 1, getPageEnd() + 1 );

						// With zero hits headerAdded was never set, so the waiting label is
						// replaced by the no-hits label instead of the list.
						if( resultInfo.getNumberOfResults() == 0 )
						{
							/* the no hits message below the bars, on the event thread */
							SwingUtilities.invokeLater( new Runnable()
							{
								public void run()
								{
									showContent( noHitsLabel, "fill, top" );
								}
							} );
						}
		    			
					} 
	    			finally 
	    			{
		    			// Runs also on the early returns, so a superseded search leaves no status
		    			// entry behind.
		    			Viewer.getEventTracker().removeTask(progressEntry);
	    			}
				}
			};

			// Assigned before start so that the thread's first check finds itself current.
			populateThread = thread;
			// A daemon thread does not keep the JVM alive if the search never completes.
			thread.setDaemon( true );
			thread.start();
		} 
		catch( Exception ex ) 
		{  
			LOG.error( "", ex ); 
		}
	}
	
	@Override
	public void refreshPage() 
	{
		try 
		{
			Viewer.setInputEnabled( false );
			
			// Requests the rows of the current page; a page start of 20 with 20 per page asks for
			// rows 20 to 39.
			resultListModel.showInterval(getPageStart(), getPageStart() + getNumberPerPage() - 1);

			// Update the range in the returned results panel
			navigationBar.setRangeInField(getPageStart() + 1, getPageEnd() + 1);
			
			// A new page starts at the top with no hovered row.
			hoveredIndex = -1;
			resultScrollPane.getVerticalScrollBar().setValue(0);
		} 
		catch( Exception ex ) 
		{ 
			LOG.error( "", ex ); 
		} 
		finally 
		{
			Viewer.setInputEnabled( true );
		}
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// Focus and enabled state follow together; the list's mouse listeners check isEnabled, so
		// a disabled pane ignores clicks and hover.
		resultScrollPane.setFocusable( enabled );
		resultScrollPane.setEnabled( enabled );
		
		resultList.setFocusable( enabled );
		resultList.setEnabled( enabled );

		this.getResultPane().setEnabled( enabled );
	}

	@Override
	public void stateChanged( ChangeEvent e )
    {
    	super.stateChanged(e);
    	
		if( e.getSource() instanceof Locale )
		{
			// The html wrapping lets the labels break long messages over several lines.
			this.noHitsLabel.setText( "<html>" + Messages.getString( "CPublicationResultPane.nohits" ) + "</html>" );
			this.searchingLabel.setText( "<html>" + Messages.getString( "CPublicationResultPane.searching" ) + "</html>" );
			
			// A language change reruns the search only while the result view is showing, so the
			// shown results are fetched again.
			if( Viewer.getContentView().getMode() == Mode.RESULT )
				this.repeatSearch();
		}
    }
}
