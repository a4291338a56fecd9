package de.lanvibex.mybib.el.chaptersearch;

import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.el.remote.ServiceName;

public interface ChapterSearch extends SearchService {
	/**
	 * Service name for chapter search; each search interface uses its own string.
	 */
	public static final ServiceName descriptor =
			new ServiceName("searchChapter");
}
