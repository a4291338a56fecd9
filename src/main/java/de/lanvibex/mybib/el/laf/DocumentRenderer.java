package de.lanvibex.mybib.el.laf;

/**
 * Module that turns document, chapter and page data into label text and loads search results. load
 * may throw any exception, which callers have to handle.
 */
public interface DocumentRenderer extends de.lanvibex.mybib.plugin.Module
{	
	/**
	 * Formats a title label from the given document and page data.
	 * 
	 * @param data document data
	 * @param chapter chapter data
	 * @param page the page data
	 * 
	 * @return formatted label
	 */
	public String formatLabel(
			de.lanvibex.mybib.el.document.DocumentData data, 
			de.lanvibex.mybib.el.chapter.ChapterInfo chapter, 
			de.lanvibex.mybib.el.document.PageInfo page);
	
	/**
	 * Returns a document as search result.
	 * 
	 * @param entry source entry
	 * @param availability document availability
	 * 
	 * @return search result
	 * 
	 * @throws Exception in case of any error
	 */
	public de.lanvibex.mybib.el.resultlist.SearchResult load(
			de.lanvibex.mybib.el.query.AbstractResultItem entry,
			de.lanvibex.mybib.el.transfer.DocumentAvailability availability) throws Exception;
}
