/*
 * A rectangular page region holding an ordered list of Word objects, a block type string, an image
 * flag and the ids of its page and block. getText joins the words' text so the block can be read
 * as one string.
 */
package de.lanvibex.mybib.el.document;

import java.util.LinkedList;
import java.util.List;

public class TextBlock extends BoxedElement implements BlockView {
    private static final long serialVersionUID = 1L;

    private String type;
    private boolean imageBlock;
    private List<Word> words;
    private PageId pageId;
    private BlockId blockId;

    public TextBlock(String type, boolean imageBlock) {
        this.imageBlock = imageBlock;
        this.type = type;
        words = new LinkedList<Word>();
    }

    public TextBlock(int[] bb, String type, boolean imageBlock) {
        super(bb[0], bb[1], bb[2], bb[3]);
        this.imageBlock = imageBlock;
        this.type = type;
        words = new LinkedList<Word>();
    }

    /**
     * Keeps the given word list itself rather than a copy; a null list makes getText throw
     * NullPointerException.
     */
    public TextBlock(int[] bb, String type, boolean imageBlock, List<Word> words) {
        super(bb[0], bb[1], bb[2], bb[3]);
        this.imageBlock = imageBlock;
        this.type = type;
        this.words = words;
    }

    public boolean isImageBlock() {
        return imageBlock;
    }

    public void setImageBlock(boolean imageBlock) {
        this.imageBlock = imageBlock;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public List<Word> getWords() {
        return words;
    }

    /**
     * Appends a space after every word, the last one included: words "a" and "b" give "a b ", and
     * no words give an empty string.
     */
    public String getText() {
        String text = "";
        for (Word word : words) {
            text += word.getText() + " ";
        }
        return text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null until setPageId is called; no constructor sets either id.
     */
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

}
