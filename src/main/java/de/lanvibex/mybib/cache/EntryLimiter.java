package de.lanvibex.mybib.cache;

import java.util.HashSet;
import java.util.Set;

class EntryLimiter {
  private int maxSize1 = 0;

  private int maxValue1 = 0;

  private int maxSize2 = 0;
  
  private int maxValue2 = 0;

  private int maxSize3 = 0;
  
  private int maxValue3 = 0;

  private Set<Integer> seen1 = new HashSet<Integer>();

  private Set<Integer> seen2 = new HashSet<Integer>();

  private Set<Integer> seen3 = new HashSet<Integer>();

  public EntryLimiter(int totalEntries) {
    if (totalEntries <= RestrictedAccessManager.fullAccessPageLimit) {
      this.maxSize1 = totalEntries;
      this.maxSize2 = totalEntries;
      this.maxSize3 = totalEntries;
      this.maxValue1 = totalEntries;
      this.maxValue2 = totalEntries;
      this.maxValue3 = totalEntries;      
    } else {
      if (RestrictedAccessManager.pageViewLimit.endsWith("%")) {
        this.maxSize1 = Integer.parseInt(RestrictedAccessManager.pageViewLimit.substring(0,
            RestrictedAccessManager.pageViewLimit.length() - 1));
        this.maxSize1 = (int)((totalEntries / 100.0) * this.maxSize1);
      } else {
        this.maxSize1 = Integer.parseInt(RestrictedAccessManager.pageViewLimit);
      }
      
      if (RestrictedAccessManager.pageViewLimitMax.endsWith("%")) {
        this.maxValue1 = Integer.parseInt(RestrictedAccessManager.pageViewLimitMax.substring(0,
            RestrictedAccessManager.pageViewLimitMax.length() - 1));
        this.maxValue1 = (int)((totalEntries / 100.0) * this.maxValue1);       
      } else {
        this.maxValue1 = Integer.parseInt(RestrictedAccessManager.pageViewLimitMax);
      }
      
      if (RestrictedAccessManager.pagePrintLimit.endsWith("%")) {
        this.maxSize2 = Integer.parseInt(RestrictedAccessManager.pagePrintLimit.substring(0,
            RestrictedAccessManager.pagePrintLimit.length() - 1));
        this.maxSize2 = (int)((totalEntries / 100.0) * this.maxSize2);       
      } else {
        this.maxSize2 = Integer.parseInt(RestrictedAccessManager.pagePrintLimit);
      }      

      if (RestrictedAccessManager.pageDownloadLimitMax.endsWith("%")) {
        this.maxValue2 = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMax.substring(0,
            RestrictedAccessManager.pageDownloadLimitMax.length() - 1));
        this.maxValue2 = (int)((totalEntries / 100.0) * this.maxValue2);       
      } else {
        this.maxValue2 = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMax);
      }
      
      if (RestrictedAccessManager.pagePrintLimitAlt.endsWith("%")) {
        this.maxSize3 = Integer.parseInt(RestrictedAccessManager.pagePrintLimitAlt.substring(0,
            RestrictedAccessManager.pagePrintLimitAlt.length() - 1));
        this.maxSize3 = (int)((totalEntries / 100.0) * this.maxSize3);       
      } else {
        this.maxSize3 = Integer.parseInt(RestrictedAccessManager.pagePrintLimitAlt);
      } 
      
      if (RestrictedAccessManager.pageDownloadLimitMaxAlt.endsWith("%")) {
        this.maxValue3 = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMaxAlt.substring(0,
            RestrictedAccessManager.pageDownloadLimitMaxAlt.length() - 1));
        this.maxValue3 = (int)((totalEntries / 100.0) * this.maxValue3);       
      } else {
        this.maxValue3 = Integer.parseInt(RestrictedAccessManager.pageDownloadLimitMaxAlt);
      }
    }
  }

  public boolean admitFirst(int pagenr) {
    if (pagenr > this.maxValue1) {
      return false;
    }
    
    if (this.seen1.size() >= this.maxSize1) {
      if (this.seen1.contains(pagenr)) { return true; }
      return false;
    } else {
      this.seen1.add(pagenr);
      return true;
    }
  }

  public boolean admitSecond(int pagenr) {

    if (pagenr > this.maxValue2) {
      return false;
    }

    if (this.seen2.size() >= this.maxSize2) {
      if (this.seen2.contains(pagenr)) {
        return true;
      }

      return false;
    } else {
      this.seen2.add(pagenr);
      return true;
    }
  }

  public boolean admitThird(int pagenr) {
    if (pagenr > this.maxValue3) {
      return false;
    }
    
    if (this.seen3.size() >= this.maxSize3) {
      if (this.seen3.contains(pagenr)) {
        return true;
      }

      return false;
    } else {
      this.seen3.add(pagenr);
      return true;
    }
  }
}
