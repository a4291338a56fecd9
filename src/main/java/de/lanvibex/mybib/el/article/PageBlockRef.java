/*
 * Embeddable value that points at one block on one page through a PageId and a BlockId, plus a
 * free-form block-type string. Article keeps an ordered list of these, and the no-argument
 * constructor and setters serve persistence and bean-style access.
 */
package de.lanvibex.mybib.el.article;

import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.PageId;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class PageBlockRef implements Serializable {
    private static final long serialVersionUID = 1;
    
    private PageId pageId;
    private BlockId blockId;
    private String blockType;

    public PageBlockRef() {
    }
    
    public PageBlockRef(PageId pageId, BlockId blockId, String blockType) {
        this.pageId = pageId;
        this.blockId = blockId;
        this.blockType = blockType;
    }
    
    public PageId getPageId() {
        return pageId;
    }
    
    public void setPageId(PageId pageId) {
        this.pageId = pageId;
    }
    
    public BlockId getBlockId() {
        return blockId;
    }
    
    public void setBlockId(BlockId blockId) {
        this.blockId = blockId;
    }
    
    public String getBlockType() {
        return blockType;
    }
    
    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }
}
