/*
 * Declares what one index backend offers. It can run a search that yields highlight info, and
 * fetch results for a query, optionally restricted to one document, from a cursor with a sort
 * field. It can follow a result reference to content or to a page at a cursor, list a slice of
 * results through filters, and report its current query. Each search call may fail with a broker,
 * service or search exception.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.query.SearchException;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.document.DocumentId;

import java.util.List;

public interface SearchEngine
{
  HighlightInfo search(int cursor, String input, BooleanQuery query, int limit) throws BrokerException, ServiceException, SearchException;
  
  QueryResult fetchResults(BooleanQuery query, int cursor, SortField sortField) throws BrokerException, ServiceException, SearchException;
  
  QueryResult fetchDocumentResults(DocumentId docId, BooleanQuery query, int cursor, SortField sortField) throws BrokerException, ServiceException, SearchException;

  QueryResult fetchContent(ResultReference reference) throws BrokerException, ServiceException, SearchException;
  
  QueryResult fetchPageAt(ResultReference paging, long cursor) throws BrokerException, ServiceException, SearchException;

  List<SearchResult> listResults(ResultReference reference, int start, int count, List<String> filters) throws BrokerException, ServiceException, SearchException;
  
  BooleanQuery getCurrentQuery();
}
