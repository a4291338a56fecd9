/*
 * Declares page search under the name "searchPage" and adds findPages, which takes a DocumentId
 * and a query string and returns a list of ResultItem or throws any Exception.
 */
package de.lanvibex.mybib.el.pagesearch;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.List;

public interface PageSearch extends SearchService {
	public static final ServiceName descriptor =
			new ServiceName("searchPage");

	public List<ResultItem> findPages(DocumentId docId, String query)  throws Exception;
}
