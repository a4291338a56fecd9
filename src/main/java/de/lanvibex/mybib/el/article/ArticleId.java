/*
 * Embeddable identifier for Article that takes its uid handling from BaseEntity. The no-argument
 * constructor lets the persistence layer create instances.
 */
package de.lanvibex.mybib.el.article;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class ArticleId extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1;
    
    public ArticleId() {
    }
    
    public ArticleId(String uid) {
        super(uid);
    }
}
