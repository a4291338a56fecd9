/*
 * A page block, either words or an image, carrying a type string, its text and the ids of its page
 * and itself.
 */
package de.lanvibex.mybib.el.document;

import java.util.List;

public interface BlockView extends DocumentElement {
    boolean isImageBlock();
    void setImageBlock(boolean imageBlock);
    void setWords(List<Word> words);
    List<Word> getWords();

    String getText();

    String getType();
    void setType(String type);

    PageId getPageId();
    void setPageId(PageId pageId);

    BlockId getBlockId();
    void setBlockId(BlockId blockId);

}
