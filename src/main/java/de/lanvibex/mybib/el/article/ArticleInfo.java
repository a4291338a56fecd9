/*
 * Holds a detached, serializable snapshot of an article's id, title, block references and extra
 * data, the form that ArticleRepository's info methods return.
 */
package de.lanvibex.mybib.el.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleInfo implements Serializable {
    private static final long serialVersionUID = 1;

    private ArticleId id;
    private String title;
    private List<PageBlockRef> pageBlockRefs;
    private Map<String,String> extradata;
    
    public ArticleInfo(ArticleId id, String title, List<PageBlockRef> pageBlockRefs, Map<String, String> extradata) {
        this.id = id; 
        this.title = title;
        // Only the constructor copies the block list, so later changes to the caller's list do not
        // show up here. The list must not be null, because the ArrayList copy constructor throws
        // on null. The extradata map is kept by reference and shares changes with the map passed
        // in. setPageBlockRefs stores its argument without copying.
        this.pageBlockRefs = new ArrayList<PageBlockRef>(pageBlockRefs);
        this.extradata = extradata;
    }
    
    public ArticleId getId() {
        return id;
    }
    
    public void setId(ArticleId id) {
        this.id = id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public List<PageBlockRef> getPageBlockRefs() {
        return pageBlockRefs;
    }
    
    public void setPageBlockRefs(List<PageBlockRef> pageBlockRefs) {
        this.pageBlockRefs = pageBlockRefs;
    }
    
    public Map<String, String> getExtraData() {
        return extradata;
    }
    
    public void setExtraData(Map<String,String> extradata) {
        this.extradata = extradata;
    }
}
