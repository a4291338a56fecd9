/*
 * Declares the read and write operations of a document store over documents, chapters, articles,
 * pages, licenses, access settings, print request counters, page content and entities with their
 * links and data sets. AccessCountTransfer calls three of them: getDocumentIds lists the
 * documents, getDocumentInfos loads their data, and getAccessConfigs supplies their counts. Each
 * method declares a checked exception, from RepositoryException up to plain Exception, so callers
 * must catch or declare it.
 */
package de.lanvibex.mybib.accesscounts;

import de.lanvibex.mybib.el.access.AccessConfig;
import de.lanvibex.mybib.el.access.PrintRequestCounters;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.annotation.AnnotationInfo;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.FolderId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.document.Word;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.EntityDataSet;
import de.lanvibex.mybib.el.entity.EntityInfo;
import de.lanvibex.mybib.el.entity.EntityLink;
import de.lanvibex.mybib.el.entity.EntityType;
import de.lanvibex.mybib.el.license.License;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.ServiceName;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.el.urlcache.ResourceId;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interfaces are abstract already, so the modifier changes nothing for implementations.
 */
public abstract interface DocumentStore
{
	/**
	 * Interface fields are implicitly public, static and final, so this one ServiceName instance
	 * is shared by every implementation and caller.
	 */
	static final ServiceName databaseName = new ServiceName("database");

	int getNumberOfChapters(DocumentId documentId) throws RepositoryException;

	ChapterInfo getChapterInfo(ChapterId chapterId) throws RepositoryException;

	List<ChapterInfo> getChapterInfos(DocumentId documentId) throws RepositoryException;

	ArticleInfo getArticleInfo(ArticleId articleId) throws RepositoryException;

	List<ArticleInfo> getArticleInfos(DocumentId documentId) throws RepositoryException;

	/**
	 * The title exports pass this collection whole to getDocumentInfos; both can also fail with
	 * BrokerException or ServiceException besides RepositoryException.
	 */
	Collection<DocumentId> getDocumentIds() throws BrokerException, ServiceException, RepositoryException;

	/**
	 * Resolves a media number, the same key that the count importers resolve through the
	 * repository.
	 */
	DocumentId getDocumentId(String mediaNumber) throws RepositoryException;

	DocumentId getDocumentId(PageId pageId) throws RepositoryException;

	List<DocumentId> getDocumentIds(UserId userId, long fromDate, long toDate) throws RepositoryException;

	DocumentData getDocumentInfo(DocumentId documentId) throws RepositoryException;

	List<DocumentData> getDocumentInfos(Collection<DocumentId> documentIds) throws BrokerException, ServiceException, RepositoryException;

	List<PageId> getPageIds(DocumentId documentId) throws RepositoryException;

	PageInfo getPageInfo(PageId pageId) throws RepositoryException;

	Map<PageId, PageInfo> getPageInfos(DocumentId documentId) throws BrokerException, ServiceException, RepositoryException;

	Map<PageId, String> getPageFiles(DocumentId documentId) throws BrokerException, ServiceException, RepositoryException;

	List<String> getYears() throws RepositoryException;

	List<License> getLicenses() throws RepositoryException;

	/**
	 * The no-argument form is the one the title exports index by document id.
	 */
	List<AccessConfig> getAccessConfigs() throws RepositoryException;

	List<AccessConfig> getAccessConfigs(List<DocumentId> documentId) throws RepositoryException;

	/**
	 * Selects configs by folder, name, subfolder expansion, modification date and an attribute
	 * count, in that parameter order.
	 */
	List<AccessConfig> getAccessConfigs(FolderId folderId, String name, boolean expandSubfolders, long modificationDate, int numberAttributes)
			throws RepositoryException;

	/**
	 * Single-document get and set pair, matching the get, modify, set sequence the importers run
	 * on AccessRepository.
	 */
	AccessConfig getAccessConfig(DocumentId documentId) throws RepositoryException;

	void setAccessConfig(AccessConfig accessConfig) throws RepositoryException;

	/**
	 * Print request counters are keyed two ways, per document by user and per user by document;
	 * the setter takes the per-user form.
	 */
	Map<UserId, PrintRequestCounters> getRequestCounters(DocumentId documentId) throws RepositoryException;

	Map<DocumentId, PrintRequestCounters> getRequestCounters(UserId userId) throws RepositoryException;

	void setRequestCounters(UserId userId, Map<DocumentId, PrintRequestCounters> requestCountersByDocument) throws RepositoryException;


	/**
	 * The page content methods declare plain Exception, so callers must catch Exception rather
	 * than a repository-specific type.
	 */
	ResourceId getMediaAssetId(PageId pageId) throws Exception;

	List<Word> getWords(PageId pageId) throws Exception;

	Map<BlockId, BlockView> getBlocks(PageId pageId) throws Exception;

	Map<BlockId, List<AnnotationInfo>> getAnnotationMap(PageId pageId) throws Exception;

	List<AnnotationInfo> getAnnotationInfos(ArticleId articleId) throws Exception;


	/**
	 * Entity data is addressed by URI string, singly or as a collection; setEntityData and
	 * setEntityDatas follow the same split.
	 */
	EntityData getEntityData(String entityDataUri) throws Exception;

	Collection<EntityData> getEntityData(Collection<String> entityDataUris) throws Exception;

	void setEntityData(EntityData entityData) throws Exception;

	void setEntityDatas(Collection<EntityData> entityDatas) throws Exception;

	void deleteEntity(String entityDataUri) throws Exception;

	List<EntityInfo> getEntityInfos() throws Exception;

	List<EntityInfo> getEntityInfos(EntityType entityType) throws Exception;

	List<EntityInfo> getEntityInfos(String documentURI) throws Exception;

	Collection<String> getEntityUris() throws Exception;

	Collection<String> getEntityUris(String identifier) throws Exception;




	/**
	 * Link sets are read by URI, by tab string, by a collection of tabs as a map keyed by string,
	 * or all at once.
	 */
	void setEntityLinkSet(Collection<EntityLink> entityLinks) throws RepositoryException;

	void updateEntityLink(EntityLink entityLink) throws RepositoryException;

	void deleteEntityLink(String uri) throws RepositoryException;

	Collection<EntityLink> getEntityLinkSet(String uri) throws RepositoryException;

	Collection<EntityLink> getEntityLinkSetByTab(String tabs) throws RepositoryException;

	Collection<EntityLink> getEntityLinkSet() throws RepositoryException;

	Map<String, Collection<EntityLink>> getEntityLinkSet(Collection<String> tabs) throws RepositoryException;


	void deleteEntityLinkSet(Collection<String> uris) throws RepositoryException;

	/**
	 * Takes no argument, unlike deleteEntityLinkSet, which deletes only the given URIs.
	 */
	void deleteEntityLinkSets() throws RepositoryException;



	Collection<String> getEntityIdentifiers(String entityURI) throws RepositoryException;

	List<EntityData> getEntityIdentityDatas(String identifier) throws RepositoryException;

	/**
	 * A data set ties an identifier to an entity URI; adding needs both values, removing only the
	 * URI.
	 */
	void addEntityDataSet(String identifier, String entityUri) throws RepositoryException;

	void removeEntityDataSet(String entityUri) throws RepositoryException;

	Collection<EntityDataSet> getEntityDataSets() throws RepositoryException;
}
