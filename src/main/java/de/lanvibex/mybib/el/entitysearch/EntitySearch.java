/*
 * Marks entity search as a SearchService under the service name "searchEntity".
 */
package de.lanvibex.mybib.el.entitysearch;

import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.el.remote.ServiceName;

public interface EntitySearch extends SearchService {
	public static final ServiceName descriptor =
			new ServiceName("searchEntity");
}
