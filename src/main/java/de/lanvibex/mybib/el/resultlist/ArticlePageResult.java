/*
 * A search hit that locates both a page and its containing article.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.document.PageId;

public interface ArticlePageResult extends SearchResult
{
  PageId getPageId();
  
  ArticleId getArticleId();
}
