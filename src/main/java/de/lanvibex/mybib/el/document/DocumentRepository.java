/*
 * Contract for storage of the document model: documents and their infos, folders, collections, and
 * per-page data down to blocks and words. Several lookups turn an identifier, media number or page
 * id into a DocumentId or Document2, while the page-level methods all take a PageId. Every
 * operation reports storage failures as RepositoryException. CLASS_MAPPING gives
 * ClassMappingSerializer a fixed name for each listed model class.
 */
package de.lanvibex.mybib.el.document;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.collection.Collection2;
import de.lanvibex.mybib.el.collection.CollectionId;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer;

public interface DocumentRepository extends Repository {
    /**
     * Each entry pairs a model class with a fixed string name for ClassMappingSerializer; nine
     * entries cover the id types, text blocks, words and the two element base types.
     */
    ClassMappingSerializer.Entry[] CLASS_MAPPING = {
            new ClassMappingSerializer.Entry(BlockId.class, "el.repository.document.CBlockId"),
            new ClassMappingSerializer.Entry(PageId.class, "el.repository.document.CPageId"),
            new ClassMappingSerializer.Entry(DocumentId.class, "el.repository.document.CDocumentId"),
            new ClassMappingSerializer.Entry(FolderId.class, "el.repository.document.CDocumentFolderId"),
            new ClassMappingSerializer.Entry(TextBlock.class, "el.repository.document.CBlock"),
            new ClassMappingSerializer.Entry(WordImpl.class, "el.repository.document.CWord"),
            new ClassMappingSerializer.Entry(BoxedElement.class, "el.repository.document.ADocumentElement"),
            new ClassMappingSerializer.Entry(DocumentElement.class, "el.repository.document.IDocumentElement"),
            new ClassMappingSerializer.Entry(CollectionId.class, "el.repository.document.CCollectionId")
    };

    Document2 getDocument(DocumentId documentId) throws RepositoryException;

    Document2 lookupDocument(DocumentId documentId) throws RepositoryException;

    List<Document2> getDocuments() throws RepositoryException;

    Collection<DocumentId> getDocumentIds() throws RepositoryException;

    void deleteDocument(DocumentId documentId) throws RepositoryException;

    Document2 getDocumentByMediaNumber(String mediaNumber) throws RepositoryException;

    Document2 getDocumentByIdentifier(String identifier) throws RepositoryException;

    DocumentId getDocumentId(String identifier) throws RepositoryException;

    /**
     * Resolves the document that owns the given page.
     */
    DocumentId getDocumentId(PageId id) throws RepositoryException;


    /**
     * Returns document ids tied to a user, one window at a time as given by offset and limit.
     */
    List<DocumentId> getDocumentIds(UserId userId, long offset, long limit) throws RepositoryException;

    DocumentData getDocumentInfo(DocumentId documentId) throws RepositoryException;

    List<DocumentData> getDocumentInfos(Collection<DocumentId> documentIds) throws RepositoryException;

    /**
     * Folder listing sorted by the named field, descending when the flag is set, windowed by
     * offset and limit.
     */
    List<DocumentData> getDocumentInfos(final FolderId folderId, String sortField, boolean descending, long offset, int limit) throws RepositoryException;

    /**
     * Same listing, narrowed by a filter map of string keys to string values.
     */
    List<DocumentData> getDocumentInfos(Map<String, String> filter, FolderId folderId, String sortField, boolean descending, long offset, int limit) throws RepositoryException;

    List<String> getYears() throws RepositoryException;


    void addDocumentFolder(DocumentFolder folder) throws RepositoryException;

    void removeDocumentFolder(FolderId folderId) throws RepositoryException;

    List<FolderId> getDocumentFolderIds() throws RepositoryException;

    List<DocumentFolder> getDocumentFolders(FolderId parentFolderId) throws RepositoryException;

    DocumentFolder lookupDocumentFolder(FolderId folderId) throws RepositoryException;

    /**
     * Counts the documents in a folder, whereas getDocuments(FolderId) returns their ids.
     */
    long getDocumentCount(FolderId folderId) throws RepositoryException;

    Collection<DocumentId> getDocuments(FolderId folderId) throws RepositoryException;

    void addCollection(Collection2 collection) throws RepositoryException;

    void removeCollection(CollectionId collectionId) throws RepositoryException;

    List<Collection2> getCollections(CollectionId parentCollectionId) throws RepositoryException;

    Collection2 lookupCollection(CollectionId collectionId) throws RepositoryException;

    /**
     * Linking and unlinking take sets, so each document id appears at most once per call.
     */
    void linkDocuments(CollectionId collectionId, Set<DocumentId> documentIds) throws RepositoryException;

    void unlinkDocuments(CollectionId collectionId, Set<DocumentId> documentIds) throws RepositoryException;

    /**
     * Overloaded on the id type: a CollectionId yields a Set, while a FolderId yields a Collection
     * of document ids.
     */
    Set<DocumentId> getDocuments(CollectionId collectionId) throws RepositoryException;


    /**
     * Three views of one page: the full DocumentPage, its stored PageData with the block bytes,
     * and the lighter PageInfo with name, number and extra data.
     */
    DocumentPage getPage(PageId pageId) throws RepositoryException;

    PageData getPageData(PageId pageId)  throws RepositoryException;

    PageInfo getPageInfo(PageId pageId) throws RepositoryException;

    /**
     * Keys each PageInfo of a document by its PageId; getPageIds gives the ids as a list.
     */
    Map<PageId, PageInfo> getPageInfos(DocumentId documentId) throws RepositoryException;

    /**
     * Returns the ids of the pages of the given document.
     */
    List<PageId> getPageIds(DocumentId documentId) throws RepositoryException;

    /**
     * Blocks of a page keyed by BlockId; getWords returns the page's words as a single list.
     */
    Map<BlockId, BlockView> getBlocks(PageId pageId) throws RepositoryException;

    List<Word> getWords(PageId pageId) throws RepositoryException;

    String getImageURL(PageId pageId) throws RepositoryException;

    /**
     * Get the ancestors of the specified tree node anchored at the collection root.
     */
    List<BaseEntity> getTreePath(PageId pageId) throws RepositoryException;

    /**
     * Id of the resource behind a page, of the type used by the urlcache package.
     */
    ResourceId getMediaAssetId(PageId pageId) throws RepositoryException;
}
