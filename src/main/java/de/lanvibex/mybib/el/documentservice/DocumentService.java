/*
 * Declares the remote operations on document folders and document collections, registered under
 * the service name document. Both halves follow one pattern: rename, remove and describe a
 * container, list its children, and add, move or remove document IDs within it. Document metadata
 * comes back as DocumentData, either as a sorted, paged list per folder or looked up by ID. Every
 * method declares BrokerException and ServiceException.
 */
package de.lanvibex.mybib.el.documentservice;

import de.lanvibex.mybib.el.collection.CollectionId;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentFolder;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.FolderId;
import de.lanvibex.mybib.el.locator.LocatorException;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DocumentService {
	
	/**
	 * Implicitly public static final, like all interface fields, so every caller shares this one
	 * ServiceName.
	 */
	ServiceName documentService=new ServiceName("document");
	
	public void renameDocument(FolderId folderId,String name) throws BrokerException, ServiceException;
	
	/**
	 * The only method that also declares LocatorException and DocumentException; the latter is a
	 * ServiceException subtype, so a ServiceException catch covers it too.
	 */
	public void removeDocumentFolder(FolderId folderId) throws BrokerException, ServiceException, LocatorException, DocumentException;
	
	public void setDocumentDescription(FolderId folderId,String description) throws BrokerException, ServiceException;
	
	public List<DocumentFolder> getDocumentFolders(FolderId folderId) throws BrokerException, ServiceException;
	
	public DocumentFolder getDocumentFolder(FolderId folderId) throws BrokerException, ServiceException;
	
	public List<DocumentFolder> getDocumentFolderPaths(FolderId folderId) throws BrokerException, ServiceException;
	
	public void addDocuments(FolderId folderId,Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	/**
	 * Takes two folder IDs and the document IDs to move between them.
	 */
	public void moveDocuments(FolderId folderId1,FolderId folderId2,Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	public void removeDocuments(FolderId folderId,Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	public long getDocumentCount(FolderId folderId) throws BrokerException, ServiceException;
	
	public Collection<DocumentId> getDocuments(FolderId folderId) throws BrokerException, ServiceException;

	/**
	 * Takes sort and paging arguments; the overload below adds a map of string filter expressions
	 * in front of the same parameters.
	 */
	public List<DocumentData> getDocumentInfos(FolderId folderId,String columnName,boolean ascending,long offset,int limit) throws BrokerException, ServiceException;
	
	public List<DocumentData> getDocumentInfos(Map<String,String> filterExpressions,FolderId folderId,String columnName,boolean ascending,long offset,int limit) throws BrokerException, ServiceException;
	
	/**
	 * Batch lookup returning a map keyed by document ID, in contrast to getDocumentInfo for a
	 * single document.
	 */
	public Map<DocumentId,DocumentData> getDocumentInfoMap(Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	public DocumentData getDocumentInfo(DocumentId documentId) throws BrokerException, ServiceException;
	
	public void renameCollection(CollectionId collectionId,String name) throws BrokerException, ServiceException;
	
	public void removeCollection(CollectionId collectionId) throws BrokerException, ServiceException;
	
	public void setCollectionDescription(CollectionId collectionId,String description) throws BrokerException, ServiceException;
	
	/**
	 * getCollections and getSubCollections both take one CollectionId and return a list of
	 * DocumentCollection records.
	 */
	public List<DocumentCollection> getCollections(CollectionId collectionId) throws BrokerException, ServiceException;
	
	public DocumentCollection getCollection(CollectionId collectId) throws BrokerException, ServiceException;
	
	public List<DocumentCollection> getSubCollections(CollectionId collectionId) throws BrokerException, ServiceException;
	
	public void addDocumentsToCollection(CollectionId collectionId,Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	/**
	 * Collection counterpart of moveDocuments, taking two collection IDs and the document IDs to
	 * move.
	 */
	public void moveDocumentsToCollection(CollectionId collectionId1,CollectionId collectionId2,Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	public void removeDocumentsFromCollection(CollectionId collectionId,Collection<DocumentId> documentIds) throws BrokerException, ServiceException;
	
	public Collection<DocumentId> getDocumentsInCollection(CollectionId collectionId) throws BrokerException, ServiceException;
	}
