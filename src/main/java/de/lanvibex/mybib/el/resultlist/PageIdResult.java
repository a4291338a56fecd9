/*
 * A search hit kind that also exposes one page identifier.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.document.PageId;

public interface PageIdResult extends SearchResult
{
  PageId getPageId();
}
