/*
 * Extends SearchService under the name "searchDocument" with three calls: a search returning
 * result lists grouped under string keys, a field lookup for one DocumentId, and a map of field
 * names.
 */
package de.lanvibex.mybib.el.documentsearch;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.List;
import java.util.Map;

public interface DocumentSearch extends SearchService {
	public static final ServiceName descriptor =
			new ServiceName("searchDocument");
	
	/**
	 * Returns lists of ResultItem grouped under string keys; like the other two calls, it may
	 * throw any Exception.
	 */
	public Map<String,List<ResultItem>> searchDocuments(String query, int totalResults,
			int maxResults, String matchmode, int hits)  throws Exception;

	public Map<String,String> getDocumentFields(DocumentId docId)  throws Exception;
	
	public Map<String,String> getFieldNames()  throws Exception;
	
}
