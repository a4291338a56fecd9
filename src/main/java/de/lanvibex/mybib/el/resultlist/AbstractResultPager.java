package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.SearchException;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps a page window [pageStart, pageEnd] of pageSize results plus the selected global index.
 * pageSize must be non-zero before setPageStart is used, otherwise the division there throws
 * ArithmeticException.
 */
public abstract class AbstractResultPager implements ChangeListener {
	private static final Log LOG = LogFactory.getLog(AbstractResultPager.class);
	private JPanel panel = new JPanel();
	private int pageStart = 0; // start offset of page (in result list)
	private int pageEnd = 0; // end offset of page (in result list)
	private int pageSize = 0; // count of resources per page
	private int resultCount = 0; // total count of results
	private int currentIndex = 0; // current index, index in result list (global offset)
	private BooleanQuery query;
	protected SortField sorting = new SortField("score", SortField.SortType.score, false);

	protected AbstractResultPager() {
	}

	/**
	 * get result pane panel
	 * 
	 * @return the panel
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * go to a specific result
	 * 
	 * @param index
	 *            the index to go to
	 * @throws Exception
	 *             an error may occurred
	 */
	public void goToResult(int index) throws Exception {
		// Out-of-range indices are ignored; the page reloads only when the index lies outside the
		// current window.
		if (index > -1 && index < resultCount) {
			if (index < pageStart || index > pageEnd) {
				setPageStart(index);
				refreshPage();
			} // if

			currentIndex = index;
			Viewer.getDocumentView().getViewer().getNavigator().setDimensions(currentIndex, resultCount);
		} // if
	}

	/**
	 * go to the next result
	 * 
	 * @throws Exception
	 *             an error may occurred
	 */

	public void nextResult() throws Exception {
		if (currentIndex < resultCount - 1) {
			// Crossing the window end moves one page forward first. With page size 20, index 19
			// gives pageStart 20 and index 20.
			if (currentIndex == pageEnd) {
				setPageStart(getPageStart() + getNumberPerPage());
				refreshPage();
			} // if

			currentIndex++;
			Viewer.getDocumentView().getViewer().getNavigator().setDimensions(currentIndex, resultCount);
		} // if
	}

	/**
	 * goto the previous result
	 * 
	 * @throws Exception
	 *             an error may occurred
	 */
	public void previousResult() throws Exception {
		if (currentIndex > 0) {
			// Stepping back from the window start loads the previous page. With page size 20,
			// index 20 gives window 0..19 and index 19.
			if (currentIndex == pageStart) {
				setPageStart(getPageStart() - getNumberPerPage());
				refreshPage();
			} // if

			currentIndex--;
			Viewer.getDocumentView().getViewer().getNavigator().setDimensions(currentIndex, resultCount);
		} // if

		LOG.trace("result-index: " + currentIndex);
	}

	/**
	 * get the current result index
	 * 
	 * @return the result index
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * set the sort field
	 * 
	 * @param newSorting
	 *            the field to sort by
	 */
	public void setSorting(SortField newSorting) {
		// The check compares references, so an equal but distinct SortField still starts a new
		// search; that search runs in the background.
		if (newSorting != null && newSorting != sorting) {
			sorting = newSorting;

			if (getResultPane() != null) {
				this.getResultPane().setSorting(newSorting, null);
			} // if

			// redo the search with the new sort order
			repeatSearch();
		} // if
	}

	/**
	 * get sorting
	 * 
	 * @return the current sorting
	 */
	public SortField getSorting() {
		return sorting;
	}

	/**
	 * set the page start offset
	 * 
	 * @param offset
	 *            the offset
	 */
	public void setPageStart(int offset) {
		// Snaps the offset down to a page boundary. With page size 20, offset 45 gives 40. With
		// 100 results, offset 150 gives the last page start 80. With 0 results, (-1/20)*20 is 0.
		if (offset < 0) {
			pageStart = 0;
		} // if
		else if (offset >= getNumberOfResults()) {
			pageStart = ((getNumberOfResults() - 1) / getNumberPerPage()) * getNumberPerPage();
		} // if
		else {
			pageStart = (offset / getNumberPerPage()) * getNumberPerPage();
		} // if

		updatePageEnd();
	}

	/**
	 * update page end indicator
	 */
	public void updatePageEnd() {
		// Clips the window to the last result. Start 80, size 20 and 95 results give pageEnd 94;
		// with 0 results pageEnd is -1.
		int nextPageEnd = getPageStart() + getNumberPerPage() - 1;

		if (nextPageEnd < 0) {
			pageEnd = getNumberPerPage() - 1;
		} // if
		else if (nextPageEnd >= getNumberOfResults()) {
			pageEnd = getNumberOfResults() - 1;
		} // if
		else {
			pageEnd = nextPageEnd;
		} // if
	}

	/**
	 * set the number of resources shown in a page
	 * 
	 * @param pageSize
	 *            the number of resources
	 */
	public void setPageSize(int pageSize) {
		// Re-aligns the start to the new size, e.g. start 40 with new size 30 becomes 30.
		this.pageSize = pageSize;

		// fix the page start offset, so
		// that's its consistent with page size
		setPageStart(getPageStart());

		// update page end offset
		updatePageEnd();
	}

	/**
	 * get page start offset
	 * 
	 * @return the offset
	 */
	public int getPageStart() {
		return pageStart;
	}

	/**
	 * get page end offset
	 * 
	 * @return the offset
	 */
	public int getPageEnd() {
		return pageEnd;
	}

	/**
	 * get number of resources shown in a page
	 * 
	 * @return the number of resources
	 */
	public int getNumberPerPage() {
		return pageSize;
	}

	/**
	 * get total number of resources
	 * 
	 * @return the total number of resources
	 */
	public int getNumberOfResults() {
		return resultCount;
	}

	/**
	 * set total number of search results
	 * 
	 * @param resultCount
	 *            the total number of results
	 */
	public void setNumberOfResults(int resultCount) {
		// The page window is not recomputed here.
		this.resultCount = resultCount;
	}

	/**
	 * search for a query
	 * 
	 * @param booleanQuery
	 *            the query to execute
	 * @param maxResultCount
	 *            not used
	 * @throws SearchException
	 *             an error may occurred
	 * @throws ServiceException
	 *             an error may occurred
	 * @throws BrokerException
	 *             an error may occurred
	 */
	public void search(BooleanQuery booleanQuery, int maxResultCount)
			throws SearchException, ServiceException, BrokerException {
		// The query is stored first so that repeatSearch reuses it. maxResultCount is ignored; the
		// limit comes from the setting, default 200000, and the fetch runs on the caller's thread.
		setQuery(booleanQuery);
		QueryResult searchResult = Viewer.getInstance().getSearchPanel().getCurrentEngine()
				.fetchResults(booleanQuery, Settings.getInteger("el.viewer.search.maxresultcount", 200000), getSorting());
		showResults(searchResult, Viewer.getInstance().getSearchPanel().getCurrentEngine());
	}

	/**
	 * repeat already executed search
	 */
	public void repeatSearch() {
		searchInBackground(Settings.getInteger("el.viewer.search.maxresultcount", 200000));
	}

	/**
	 * start the search in background thread
	 * 
	 * @param resultCount
	 *            the result count to fetch
	 */
	public void searchInBackground(final int resultCount) {
		// The fetch runs off the Swing thread and the result is handed back with invokeLater. The
		// progress entry is removed in finally, and is null if addTask itself threw.
		Thread thread = new Thread("repeat search") {
			QueryResult searchResult = null;

			@Override
			public void run() {
				StatusBar.ProgressEntry progressEntry = null;

				try {
					progressEntry = Viewer.getEventTracker().addTask(Messages.getString("ABaseResultPane.searching"),
							-1, 0);

					// Without a stored query an empty BooleanQuery is searched.
					if (getQuery() == null) {
						searchResult = Viewer.getInstance().getSearchPanel().getCurrentEngine()
								.fetchResults(new BooleanQuery(), resultCount, getSorting());
					} // if
					else {
						searchResult = Viewer.getInstance().getSearchPanel().getCurrentEngine()
								.fetchResults(getQuery(), resultCount, getSorting());
					} // else

					// Results go to the viewer's result view, which need not be this pager.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								// show the search result in the shown view
								Viewer.getResultView().showResults(searchResult,
										Viewer.getInstance().getSearchPanel().getCurrentEngine());
							} // try
							catch (Exception ex) {
								LOG.error("", ex);
							} // catch
						}
					});
				} // try
				catch (Exception ex) {
					LOG.error("", ex);
				} // catch
				finally {
					Viewer.getEventTracker().removeTask(progressEntry);
				} // finally
			}
		};

		// Finally start thread
		thread.start();
	}

	/**
	 * get last executed query
	 * 
	 * @return the query
	 */
	protected BooleanQuery getQuery() {
		return query;
	}

	/**
	 * set query
	 * 
	 * @param query
	 *            the query
	 */
	private void setQuery(BooleanQuery query) {
		this.query = query;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
	 * )
	 */
	public void stateChanged(ChangeEvent event) {
		// Only search events change the stored query; other change events are ignored.
		if (event instanceof SearchService.SearchEvent) {
			setQuery(((SearchService.SearchEvent) event).getQuery());
		} // if
	}

	/**
	 * reloads the result pane
	 * 
	 * @throws ObjectAccessException
	 *             a error may occurred
	 * @throws Exception
	 *             a error may occurred
	 */
	public abstract void reload() throws ObjectAccessException, Exception;

	/**
	 * refreshes the current page
	 * 
	 * @throws Exception
	 *             a error may occurred
	 */
	public abstract void refreshPage() throws Exception;

	/**
	 * show results of a search
	 * 
	 * @param searchResult
	 *            a search result
	 * @param searchEngine
	 *            the engine which produced the result
	 */
	public abstract void showResults(QueryResult searchResult, SearchEngine searchEngine);

	/**
	 * get the result pane
	 * 
	 * @return the pane
	 */
	public abstract ResultsToolBar getResultPane();

	/**
	 * @return the renderer
	 */
	public abstract SearchToolBar getRenderer();

	/**
	 * sets the status of all components enabled/disabled
	 * 
	 * @param enabled
	 *            true to enable the components
	 */
	public abstract void setEnabled(boolean enabled);
}
