/*
 * Declares the contract for reading articles on top of DocumentRepository: list the article ids of
 * a document, get lightweight ArticleInfo snapshots one at a time or per document, or load a full
 * Article entity by id. Every method reports failure through RepositoryException.
 */
package de.lanvibex.mybib.el.article;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer;

import java.util.List;

public interface ArticleRepository extends DocumentRepository {
    /**
     * Pairs ArticleId and PageBlockRef with the fixed names that ClassMappingSerializer writes for
     * them, so serialized data refers to these names rather than to the current class names.
     */
    static final ClassMappingSerializer.Entry[] CLASS_MAPPING = new ClassMappingSerializer.Entry[] {
        new ClassMappingSerializer.Entry(ArticleId.class, "el.repository.document.CArticleId"),
        new ClassMappingSerializer.Entry(PageBlockRef.class, "el.repository.journal.CPageBlockRef"),
    };
    
    List<ArticleId> listArticleIds(DocumentId docId)
        throws RepositoryException;
    
    ArticleInfo getArticleInfo(ArticleId id)
        throws RepositoryException;
        
    List<ArticleInfo> getArticleInfos(DocumentId docId)
        throws RepositoryException;
    
    Article getArticle(ArticleId articleId)
        throws RepositoryException;
}
