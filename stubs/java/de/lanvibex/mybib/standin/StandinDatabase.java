/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "database"
 * (DocumentStore; also DocumentRepository/Repository through the viewer's RepositoryManager).
 * Documents, pages in page order, chapters, articles, annotations, blocks of words with their boxes,
 * print counters, entities and entity links of the library; entity data and links changed by the
 * viewer are kept while the server runs.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.access.PrintRequestCounters;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.annotation.AnnotationInfo;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.EntityInfo;
import de.lanvibex.mybib.el.entity.EntityLink;
import de.lanvibex.mybib.el.entity.EntityType;
import de.lanvibex.mybib.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandinDatabase
{
  private final Library library;
  private final Counters counters;

  public StandinDatabase(Library library, Counters counters)
  {
    this.library = library;
    this.counters = counters;
  }

  // ---------------------------------------------------------------- documents and pages

  public DocumentId getDocumentId(String mediaNumber) throws RepositoryException
  {
    Library.Doc doc = library.getDocumentByMediaNumber(mediaNumber == null ? "" : mediaNumber.trim());
    if (doc == null)
    {
      throw new RepositoryException("no document with the media number " + mediaNumber);
    }
    return doc.id;
  }

  public DocumentId getDocumentId(PageId pageId) throws RepositoryException
  {
    return page(pageId).document.id;
  }

  public DocumentData getDocumentInfo(DocumentId documentId) throws RepositoryException
  {
    Library.Doc doc = doc(documentId);
    DocumentData data = new DocumentData();
    data.setDocumentId(doc.id);
    data.setMediaNumber(doc.mediaNumber);
    data.setDocumentName(doc.getTitle());
    data.setIdentifier(doc.mediaNumber);
    data.setPublisherName(doc.metadata.get("document_publisher"));
    data.setVolumeDate(doc.metadata.get("document_numdate"));
    data.setEditionInfo(doc.metadata.containsKey("document_edition") ? doc.metadata.get("document_edition") : "");
    data.setDescription(doc.metadata.get("document_subtitle"));
    data.setMediaType(doc.metadata.get("document_mediatype"));
    data.setUserId(new UserId(doc.metadata.containsKey("document_owner") ? doc.metadata.get("document_owner") : "admin"));
    data.setExtraData(new Hashtable<String, String>(doc.metadata));
    data.setDocumentFolderId(doc.folderId);
    data.setNumberOfCapters(doc.chapters.size());
    return data;
  }

  public Map<PageId, PageInfo> getPageInfos(DocumentId documentId) throws RepositoryException
  {
    Map<PageId, PageInfo> infos = new LinkedHashMap<PageId, PageInfo>();
    for (Library.Page page : doc(documentId).pages)
    {
      infos.put(page.id, page.toPageInfo());
    }
    return infos;
  }

  public PageInfo getPageInfo(PageId pageId) throws RepositoryException
  {
    return page(pageId).toPageInfo();
  }

  public List<ChapterInfo> getChapterInfos(DocumentId documentId) throws RepositoryException
  {
    return new ArrayList<ChapterInfo>(doc(documentId).chapters);
  }

  public List<ArticleInfo> getArticleInfos(DocumentId documentId) throws RepositoryException
  {
    return new ArrayList<ArticleInfo>(doc(documentId).articles);
  }

  public Map<BlockId, BlockView> getBlocks(PageId pageId) throws Exception
  {
    return new LinkedHashMap<BlockId, BlockView>(page(pageId).blocks);
  }

  public List<AnnotationInfo> getAnnotationInfos(ArticleId articleId) throws Exception
  {
    for (Library.Doc doc : library.getDocuments())
    {
      List<AnnotationInfo> annotations = doc.annotations.get(articleId);
      if (annotations != null)
      {
        return new ArrayList<AnnotationInfo>(annotations);
      }
    }
    throw new RepositoryException("unknown article: " + articleId);
  }

  public Map<DocumentId, PrintRequestCounters> getRequestCounters(UserId userId) throws RepositoryException
  {
    return counters.getCounters(userId);
  }

  public void reset()
  {
    // nothing cached per connection
  }

  public void close()
  {
    // nothing held per connection
  }

  // ---------------------------------------------------------------- entities

  public EntityData getEntityData(String entityDataUri) throws Exception
  {
    synchronized (library)
    {
      return library.getEntities().get(entityDataUri);
    }
  }

  public Collection<EntityData> getEntityData(Collection<String> entityDataUris) throws Exception
  {
    List<EntityData> result = new ArrayList<EntityData>();
    synchronized (library)
    {
      for (String uri : entityDataUris)
      {
        EntityData data = library.getEntities().get(uri);
        if (data != null)
        {
          result.add(data);
        }
      }
    }
    return result;
  }

  public void setEntityData(EntityData entityData) throws Exception
  {
    entityData.setUpdated(System.currentTimeMillis());
    synchronized (library)
    {
      library.getEntities().put(entityData.getUri(), entityData);
      // the links name their entities by label (the source label gives the link's tab)
      for (EntityLink link : library.getLinks().values())
      {
        if (entityData.getUri().equals(link.getSourceUri()))
        {
          link.setSourceLabel(entityData.getLabel());
        }
        if (entityData.getUri().equals(link.getTargetUri()))
        {
          link.setTargetLabel(entityData.getLabel());
        }
      }
    }
  }

  public List<EntityInfo> getEntityInfos() throws Exception
  {
    return getEntityInfos((EntityType) null);
  }

  public List<EntityInfo> getEntityInfos(EntityType entityType) throws Exception
  {
    List<EntityInfo> infos = new ArrayList<EntityInfo>();
    synchronized (library)
    {
      for (EntityData data : library.getEntities().values())
      {
        if (entityType == null || entityType.equals(data.getType()))
        {
          infos.add(new EntityInfo(data.getUri(), data.getType(), data.getLabel(), data.getDataSetName(), data.getUpdated()));
        }
      }
    }
    return infos;
  }

  /** The entities of a document (given by its id or media number). */
  public List<EntityInfo> getEntityInfos(String documentURI) throws Exception
  {
    Library.Doc doc = library.getDocumentByMediaNumber(documentURI);
    List<EntityInfo> infos = new ArrayList<EntityInfo>();
    synchronized (library)
    {
      for (EntityData data : library.getEntities().values())
      {
        if (doc != null && library.getEntityDocuments(data.getUri()).contains(doc.id.getId()))
        {
          infos.add(new EntityInfo(data.getUri(), data.getType(), data.getLabel(), data.getDataSetName(), data.getUpdated()));
        }
      }
    }
    return infos;
  }

  /** The uris of the entities of a type, or of the entities whose uri starts with the filter. */
  public Collection<String> getEntityUris(String filter) throws Exception
  {
    List<String> uris = new ArrayList<String>();
    synchronized (library)
    {
      for (EntityData data : library.getEntities().values())
      {
        if (data.getType() != null && data.getType().getType().equals(filter) || data.getUri().startsWith(filter))
        {
          uris.add(data.getUri());
        }
      }
    }
    return uris;
  }

  /** The identities (real-world things) the entity is counted as. */
  public Collection<String> getEntityIdentifiers(String entityURI) throws RepositoryException
  {
    List<String> identifiers = new ArrayList<String>();
    String identity = library.getIdentity(entityURI);
    if (identity != null)
    {
      identifiers.add(identity);
    }
    return identifiers;
  }

  /** The entities of an identity; given an entity uri, the entities of the same identity as that one. */
  public List<EntityData> getEntityIdentityDatas(String identifier) throws RepositoryException
  {
    String identity = library.getIdentity(identifier);
    if (identity == null)
    {
      identity = identifier;
    }
    List<EntityData> result = new ArrayList<EntityData>();
    synchronized (library)
    {
      for (EntityData data : library.getEntities().values())
      {
        if (identity.equals(library.getIdentity(data.getUri())) || data.getUri().equals(identifier))
        {
          result.add(data);
        }
      }
    }
    return result;
  }

  // ---------------------------------------------------------------- entity links

  public Collection<EntityLink> getEntityLinkSet() throws RepositoryException
  {
    synchronized (library)
    {
      return new ArrayList<EntityLink>(library.getLinks().values());
    }
  }

  /** The links from or to the entity. */
  public Collection<EntityLink> getEntityLinkSet(String uri) throws RepositoryException
  {
    List<EntityLink> result = new ArrayList<EntityLink>();
    synchronized (library)
    {
      for (EntityLink link : library.getLinks().values())
      {
        if (uri.equals(link.getSourceUri()) || uri.equals(link.getTargetUri()))
        {
          result.add(link);
        }
      }
    }
    return result;
  }

  /** The links of each entity uri given. */
  public Map<String, Collection<EntityLink>> getEntityLinkSet(Collection<String> uris) throws RepositoryException
  {
    Map<String, Collection<EntityLink>> result = new Hashtable<String, Collection<EntityLink>>();
    for (String uri : uris)
    {
      result.put(uri, getEntityLinkSet(uri));
    }
    return result;
  }

  public Collection<EntityLink> getEntityLinkSetByTab(String tab) throws RepositoryException
  {
    List<EntityLink> result = new ArrayList<EntityLink>();
    synchronized (library)
    {
      for (EntityLink link : library.getLinks().values())
      {
        if (link.getTab() != null && link.getTab().equalsIgnoreCase(tab))
        {
          result.add(link);
        }
      }
    }
    return result;
  }

  public void updateEntityLink(EntityLink entityLink) throws RepositoryException
  {
    synchronized (library)
    {
      if (entityLink.getId() == null)
      {
        entityLink.setId("link-" + System.nanoTime());
      }
      library.getLinks().put(entityLink.getId(), entityLink);
    }
  }

  public void deleteEntityLink(String id) throws RepositoryException
  {
    synchronized (library)
    {
      if (library.getLinks().remove(id) == null)
      {
        throw new RepositoryException("unknown entity link: " + id);
      }
    }
  }

  // ---------------------------------------------------------------- helpers

  private Library.Doc doc(DocumentId documentId) throws RepositoryException
  {
    Library.Doc doc = library.getDocument(documentId);
    if (doc == null)
    {
      throw new RepositoryException("unknown document: " + documentId);
    }
    return doc;
  }

  private Library.Page page(PageId pageId) throws RepositoryException
  {
    Library.Page page = pageId == null ? null : library.getPage(pageId.getId());
    if (page == null)
    {
      throw new RepositoryException("unknown page: " + pageId);
    }
    return page;
  }
}
