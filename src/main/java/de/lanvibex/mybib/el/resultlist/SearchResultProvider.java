/*
 * Implements the search engine by forwarding searches, highlighting, result fetching and paging to
 * a remote search service proxy. It turns the returned result items into displayable results
 * through a document renderer plugin. The constructor builds the proxy only for an http or https
 * index URI and throws when no renderer plugin is configured. fetchResults remembers the query it
 * ran, which getCurrentQuery later returns. listResults optionally attaches per-document
 * availability from the host service before handing each article to the plugin.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.articlesearch.ArticleResult;
import de.lanvibex.mybib.el.articlesearch.ArticleSearch;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.el.locator.ServiceLocator;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.query.SearchException;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.UriUtils;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * search engine forwarding its requests to the remote index service
 */

public class SearchResultProvider implements SearchEngine {
	private static Log LOG = LogFactory.getLog(SearchResultProvider.class);
	/**
	 * Remote proxy behind every search method; it stays null unless the index URI scheme is http
	 * or https.
	 */
	de.lanvibex.mybib.el.query.SearchService remoteSearch;
	BooleanQuery lastQuery;
	/**
	 * When true, listResults fetches document availabilities from the host service; the value is
	 * read from settings in the constructor.
	 */
	boolean checkViewCounter = false;
	private DocumentRenderer detailPlugin;

	public SearchResultProvider() throws Exception {
		URI serverURI = UriUtils.toUri(Settings.getString("el.server.index.uri"));

		// the index service is only used for http(s) servers
		if (serverURI.getScheme().equals("http") || serverURI.getScheme().equals("https")) {
			// The proxy is created from the article search descriptor, and this is the only place
			// remoteSearch is assigned.
			remoteSearch = (ArticleSearch) ServiceLocator.getInstance().createProxy(ArticleSearch.descriptor,
					new Class[] { ArticleSearch.class });
		} // if

		lastQuery = null;
		checkViewCounter = Settings.getBoolean("el.viewer.check.viewcounter", false);
		// The renderer comes from the plugin locator, not the service locator used above, and
		// listResults needs it for every article.
		detailPlugin = (DocumentRenderer) de.lanvibex.mybib.plugin.ServiceLocator.getInstance().getPluginByType(
				DocumentRenderer.class);

		if (detailPlugin == null) {
			throw new Exception("no detail plugin configured");
		}
	}

	@Override
	public HighlightInfo search(int page, String fulltextId, BooleanQuery query, int gap) throws BrokerException,
			ServiceException, SearchException {
		return remoteSearch.highlight(page, fulltextId, query, gap);
	}

	@Override
	public QueryResult fetchResults(BooleanQuery query, int maxHits, SortField sortField)
			throws BrokerException, ServiceException, SearchException {
		// The query is stored before the remote call, so getCurrentQuery reports it even if the
		// search throws.
		lastQuery = query;
		return remoteSearch.search(query, maxHits, sortField);
	}

	@Override
	public QueryResult fetchDocumentResults(DocumentId documentId, BooleanQuery query, int maxHits,
			SortField sortField) throws BrokerException, ServiceException, SearchException {
		return remoteSearch.searchInDocument(documentId, query, maxHits, sortField);
	}

	@Override
	public QueryResult fetchContent(ResultReference id) throws BrokerException,
			ServiceException, SearchException {
		return remoteSearch.getResult(id);
	}

	@Override
	public QueryResult fetchPageAt(ResultReference id, long time) throws BrokerException,
			ServiceException, SearchException {
		return remoteSearch.getResultByTime(id, time);
	}

	@Override
	public List<SearchResult> listResults(ResultReference id, int start, int length, List<String> fields)
			throws BrokerException, ServiceException, SearchException {
		Map<BaseEntity, DocumentAvailability> availabilities;
		List<ResultItem> list;
		ArticleResult article;
		DocumentId documentId;
		DocumentAvailability availability;
		availabilities = new Hashtable<BaseEntity, DocumentAvailability>();

		if (checkViewCounter) {
			availabilities = Viewer.getInstance().getHostService().getDocumentAvailabilities();
		} // if

		// The range is passed as start and start plus length, so start 20 with length 10 sends 20
		// and 30.
		list = remoteSearch.getResultItems(id, start, start + length, true, fields);

		List<SearchResult> returnValue = new ArrayList<SearchResult>();

		for (ResultItem resultItem : list) {
			try {
				if (resultItem instanceof ArticleResult) {
					article = (ArticleResult) resultItem;
					documentId = article.getDocumentId();
					// Without the view-counter check the map is empty, so every article gets the
					// fallback availability below.
					availability = availabilities.get(documentId);

					if (availability == null) {
						// A document missing from the map gets an availability built with the
						// value -1.
						availability = new DocumentAvailability(documentId, -1);
					}

					SearchResult result = detailPlugin.load(article, availability);
					returnValue.add(result);
				} // if
				else {
					// Items other than articles are logged and left out, so the list can hold
					// fewer entries than the requested length.
					LOG.error("unhandled result entry type: " + resultItem.getClass());
				} // else
			} // try
			catch (Exception ex) {
				// A failure on one item is logged and drops only that item; the loop continues
				// with the rest.
				LOG.error("", ex);
			} // catch
		}

		return returnValue;
	}

	@Override
	public BooleanQuery getCurrentQuery() {
		// Null until fetchResults has run once.
		return lastQuery;
	}
}
