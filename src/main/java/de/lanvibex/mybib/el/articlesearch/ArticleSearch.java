/*
 * Marks article search as a SearchService and publishes its service name, "searchArticle", as
 * descriptor.
 */
package de.lanvibex.mybib.el.articlesearch;

import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.el.remote.ServiceName;

public interface ArticleSearch extends SearchService {
	public static final ServiceName descriptor =
			new ServiceName("searchArticle");
}
