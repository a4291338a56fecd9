package de.lanvibex.mybib.el.query;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;

import java.util.List;

/**
 * Remote search service of one index (documents, chapters, articles, pages, entities).
 */
public interface SearchService
{
  /**
   * Starts a search.
   * 
   * @param query the query
   * @param maxResults the maximum number of hits
   * @param sortField sort order
   * @return the result set's state
   */
  QueryResult search(BooleanQuery query, int maxResults, SortField sortField) throws BrokerException, ServiceException, SearchException;

  QueryResult searchInDocument(DocumentId documentId, BooleanQuery query, int maxResults, SortField sortField) throws BrokerException, ServiceException, SearchException;

  QueryResult getResult(ResultReference reference) throws BrokerException, ServiceException, SearchException;

  /**
   * Returns the result set's state, waiting for the search at most the given time.
   */
  QueryResult getResultByTime(ResultReference reference, long waitMillis) throws BrokerException, ServiceException, SearchException;

  /**
   * Returns the hits from position start (inclusive) to end (exclusive).
   */
  List<ResultItem> getResultItems(ResultReference reference, int start, int end, boolean withAbstract, List<String> fields) throws BrokerException, ServiceException, SearchException;

  HighlightInfo highlight(int indexPosition, String field, BooleanQuery query, int limit) throws BrokerException, ServiceException, SearchException;
}
