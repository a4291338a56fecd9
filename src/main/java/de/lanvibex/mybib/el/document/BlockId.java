/*
 * Identifier type used by TextBlock; its string and long constructors hand their value to
 * BaseEntity.
 */
package de.lanvibex.mybib.el.document;

import de.lanvibex.mybib.repository.BaseEntity;

public class BlockId extends BaseEntity {
    private static final long serialVersionUID = 1L;
    
    public BlockId() {
    }

    public BlockId(String id) {
        super(id);
    }

    public BlockId(long id) {
        super(id);
    }


}
