/*
 * Limits how many distinct pages of one document may be viewed, printed and downloaded, and the
 * highest page number each action may reach. The constructor derives six limits from the entry
 * count and from string settings on RestrictedAccessManager. A setting ending in "%" is taken as a
 * percentage of totalEntries, and any other setting as an absolute number. Each admit method first
 * rejects page numbers above its maximum. It then admits a page that it admitted before, or a new
 * page while its set of admitted pages is still below the count limit, recording that page.
 */
package de.lanvibex.mybib.cache;

import java.util.HashSet;
import java.util.Set;

class EntryLimiter {
  /**
   * The number of distinct pages admitView accepts. A value of 0 rejects every page, because the
   * empty set already reaches the limit.
   */
  private int maxViewedPages = 0;

  /**
   * The highest page number admitView accepts. Numbers of zero or below pass this check.
   */
  private int maxViewPageNumber = 0;

  private int maxPrintedPages = 0;
  
  private int maxPrintPageNumber = 0;

  private int maxDownloadedPages = 0;
  
  private int maxDownloadPageNumber = 0;

  /**
   * Pages already admitted for viewing. These stay admitted even after the count limit is reached.
   */
  private Set<Integer> viewedPages = new HashSet<Integer>();

  private Set<Integer> printedPages = new HashSet<Integer>();

  private Set<Integer> downloadedPages = new HashSet<Integer>();

  public EntryLimiter(int totalEntries) {
    // A document with at most fullAccessPageLimit entries gets every limit set to totalEntries.
    // For example, with 10 entries any page numbered up to 10 is admitted, and up to 10 distinct
    // pages per action.
    if (totalEntries <= RestrictedAccessManager.fullAccessPageLimit) {
      this.maxViewedPages = totalEntries;
      this.maxPrintedPages = totalEntries;
      this.maxDownloadedPages = totalEntries;
      this.maxViewPageNumber = totalEntries;
      this.maxPrintPageNumber = totalEntries;
      this.maxDownloadPageNumber = totalEntries;      
    } else {
      // Percentage example: "20%" with 250 entries gives (250 / 100.0) * 20 = 50. The cast
      // truncates, so "15%" of 30 gives 4.5, which becomes 4. A setting that is not a number makes
      // Integer.parseInt throw NumberFormatException out of the constructor.
      if (RestrictedAccessManager.pageViewLimit.endsWith("%")) {
        this.maxViewedPages = Integer.parseInt(RestrictedAccessManager.pageViewLimit.substring(0,
            RestrictedAccessManager.pageViewLimit.length() - 1));
        this.maxViewedPages = (int)((totalEntries / 100.0) * this.maxViewedPages);
      } else {
        this.maxViewedPages = Integer.parseInt(RestrictedAccessManager.pageViewLimit);
      }
      
      if (RestrictedAccessManager.pageViewLimitMax.endsWith("%")) {
        this.maxViewPageNumber = Integer.parseInt(RestrictedAccessManager.pageViewLimitMax.substring(0,
            RestrictedAccessManager.pageViewLimitMax.length() - 1));
        this.maxViewPageNumber = (int)((totalEntries / 100.0) * this.maxViewPageNumber);       
      } else {
        this.maxViewPageNumber = Integer.parseInt(RestrictedAccessManager.pageViewLimitMax);
      }
      
      if (RestrictedAccessManager.pagePrintLimit.endsWith("%")) {
        this.maxPrintedPages = Integer.parseInt(RestrictedAccessManager.pagePrintLimit.substring(0,
            RestrictedAccessManager.pagePrintLimit.length() - 1));
        this.maxPrintedPages = (int)((totalEntries / 100.0) * this.maxPrintedPages);       
      } else {
        this.maxPrintedPages = Integer.parseInt(RestrictedAccessManager.pagePrintLimit);
      }      

      // maxPrintPageNumber is read from the pageDownloadLimitMax setting.
      if (RestrictedAccessManager.pageDownloadLimitMax.endsWith("%")) {
        this.maxPrintPageNumber = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMax.substring(0,
            RestrictedAccessManager.pageDownloadLimitMax.length() - 1));
        this.maxPrintPageNumber = (int)((totalEntries / 100.0) * this.maxPrintPageNumber);       
      } else {
        this.maxPrintPageNumber = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMax);
      }
      
      // maxDownloadedPages is read from the pagePrintLimitAlt setting.
      if (RestrictedAccessManager.pagePrintLimitAlt.endsWith("%")) {
        this.maxDownloadedPages = Integer.parseInt(RestrictedAccessManager.pagePrintLimitAlt.substring(0,
            RestrictedAccessManager.pagePrintLimitAlt.length() - 1));
        this.maxDownloadedPages = (int)((totalEntries / 100.0) * this.maxDownloadedPages);       
      } else {
        this.maxDownloadedPages = Integer.parseInt(RestrictedAccessManager.pagePrintLimitAlt);
      } 
      
      if (RestrictedAccessManager.pageDownloadLimitMaxAlt.endsWith("%")) {
        this.maxDownloadPageNumber = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMaxAlt.substring(0,
            RestrictedAccessManager.pageDownloadLimitMaxAlt.length() - 1));
        this.maxDownloadPageNumber = (int)((totalEntries / 100.0) * this.maxDownloadPageNumber);       
      } else {
        this.maxDownloadPageNumber = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMaxAlt);
      }
    }
  }

  /**
   * Example with maxViewedPages 2: pages 5 and 7 are admitted and recorded, page 9 is then
   * rejected, and page 5 is still admitted because it is already in the set.
   */
  public boolean admitView(int pagenr) {
    if (pagenr > this.maxViewPageNumber) {
      return false;
    }
    
    if (this.viewedPages.size() >= this.maxViewedPages) {
      if (this.viewedPages.contains(pagenr)) { return true; }
      return false;
    } else {
      this.viewedPages.add(pagenr);
      return true;
    }
  }

  /**
   * Follows the same rules as admitView, using the print limits and the printedPages set.
   */
  public boolean admitPrint(int pagenr) {

    if (pagenr > this.maxPrintPageNumber) {
      return false;
    }

    if (this.printedPages.size() >= this.maxPrintedPages) {
      if (this.printedPages.contains(pagenr)) {
        return true;
      }

      return false;
    } else {
      this.printedPages.add(pagenr);
      return true;
    }
  }

  /**
   * Follows the same rules as admitView, using the download limits and the downloadedPages set.
   */
  public boolean admitDownload(int pagenr) {
    if (pagenr > this.maxDownloadPageNumber) {
      return false;
    }
    
    if (this.downloadedPages.size() >= this.maxDownloadedPages) {
      if (this.downloadedPages.contains(pagenr)) {
        return true;
      }

      return false;
    } else {
      this.downloadedPages.add(pagenr);
      return true;
    }
  }
}
