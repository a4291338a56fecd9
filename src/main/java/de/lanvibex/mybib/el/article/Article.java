/*
 * Maps an article to a JPA entity that belongs to one Document2 and holds a title, an ordered list
 * of PageBlockRef entries and a string-to-string map of extra data. The list and map fields are
 * created once and are never replaced: their setters clear them and copy in the new contents, so
 * any reference handed out by a getter keeps seeing the current data. getTitle also cuts an
 * over-long title down to the column limit.
 */
package de.lanvibex.mybib.el.article;

import de.lanvibex.mybib.el.document.Document2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity(name = Article.ENTITY_NAME)
@Table(name = "article")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Article implements Serializable {
    private static final long serialVersionUID = 1;
    public static final String ENTITY_NAME = "doculib_article";
    /**
     * Shared by the title column length and the truncation in getTitle, so the two limits cannot
     * drift apart.
     */
    private static final int MAX_TITLE_LENGTH = 2048;
    
    @EmbeddedId
    @GeneratedValue
    private ArticleId id;
    
    private Document2 document;

    private ArrayList<PageBlockRef> pageBlockRefs = new ArrayList<PageBlockRef>();
    
    private String title = "";
    
    private Hashtable<String,String> extraDataFields = new Hashtable<String,String>();
    
    @Id
    public ArticleId getId() {
        return id;
    }
    
    public void setId(ArticleId id) {
        this.id = id;
    }

    @ManyToOne
    @JoinColumn(name="document_fk")
    
    public Document2 getDocument() {
        return document;
    }
    
    public void setDocument(Document2 document) {
        this.document = document;
    }

    @Column(length = MAX_TITLE_LENGTH)
    @Lob
    public String getTitle() {
        // Shortens the stored field itself, not only the returned value. A 3000-character title
        // becomes its first 2048 characters and stays that way. title must not be null here.
        if (title.length() > MAX_TITLE_LENGTH) {
            title = title.substring(0, MAX_TITLE_LENGTH);
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageBlockRefs(List<PageBlockRef> pageBlockRefs) {
        // Without this identity check, passing the list that getPageBlockRefs returned would clear
        // it before copying and lose every entry. A null argument leaves the list empty.
        if (this.pageBlockRefs == pageBlockRefs)
            return;
        this.pageBlockRefs.clear();
        if (pageBlockRefs != null)
            this.pageBlockRefs.addAll(pageBlockRefs);
    }
    
    @Column(columnDefinition="blob")
    public ArrayList<PageBlockRef> getPageBlockRefs() {
        return pageBlockRefs;
    }
    
    @Column(columnDefinition="blob")
    @Lob
    public Hashtable<String,String> getExtraData() {
        return extraDataFields;
    }
    
    public synchronized void setExtraData(Map<String,String> extradata) {
        // Unlike setPageBlockRefs, null leaves the current map untouched instead of emptying it.
        // The identity check guards against clearing the map before copying it into itself.
        // Hashtable.putAll throws on null keys or values.
        if (extradata == null || extraDataFields == extradata)
            return;
        extraDataFields.clear();
        extraDataFields.putAll(extradata);
    }
}
