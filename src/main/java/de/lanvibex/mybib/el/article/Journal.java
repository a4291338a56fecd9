/*
 * Defines a journal as a Document2 subtype stored in the shared "document" table and told apart by
 * the discriminator value "journal". A journal owns a list of Article entities, fetched lazily,
 * and persist, merge and remove operations cascade to them. addArticle keeps both sides of the
 * relation in step. Every accessor is synchronized on the journal instance.
 */
package de.lanvibex.mybib.el.article;

import de.lanvibex.mybib.el.document.Document2;
import de.lanvibex.mybib.el.document.DocumentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity(name=Journal.ENTITY_NAME)
@Table(name="document")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="documenttype", discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue("journal")
public class Journal extends Document2 implements Serializable {
    private static final long serialVersionUID = 1;
    public static final String ENTITY_NAME = "doculib_journal";
    /**
     * Identifies this document type by the fully qualified class name.
     */
    public static final DocumentType DOCUMENT_TYPE = new DocumentType(Journal.class.getName());

    private List<Article> articles = new ArrayList<Article>();
    
    @OneToMany(mappedBy="document", cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    public synchronized List<Article> getArticles() {
        // setArticles accepts null, so both getArticles and addArticle recreate an empty list on
        // demand rather than returning null or failing.
        if (articles == null)
            articles = new ArrayList<Article>();
        return articles;
    }
    
    public synchronized void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public synchronized void addArticle(Article article) {
        if (articles == null)
            articles = new ArrayList<Article>();
        articles.add(article);
        // This back-reference is required. mappedBy="document" makes Article.document the owning
        // side, so adding to the list alone would not fill document_fk.
        article.setDocument(this);
    }
}
