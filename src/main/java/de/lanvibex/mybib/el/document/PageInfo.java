/*
 * Lightweight page description: id, display name, a page number kept as text and a map of extra
 * string data.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;
import java.util.Map;

public class PageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private PageId pageId = null;
    private String pageName;
    /**
     * Page number as text; nothing here parses it.
     */
    private String number;
    /**
     * Stored by reference in the constructor and setter, so later changes the caller makes to the
     * map show through.
     */
    private Map<String,String> extradata ;

    public PageInfo(PageId pageId, String pageName, String number, Map<String,String> extradata) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.number = number;
        this.extradata = extradata;
    }

    public PageId getPageId() {
        return pageId;
    }

    public void setPageId(PageId pageId) {
        this.pageId = pageId;
    }

    public String getName() {
        return pageName;
    }

    /**
     * Name, a space, then the PageId's string form; a null name prints as null.
     */
    public String toString() {
        return pageName + " " + pageId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Map<String, String> getExtraData() {
        return extradata;
    }

    public void setExtraData(Map<String, String> extradata) {
        this.extradata = extradata;
    }
}
