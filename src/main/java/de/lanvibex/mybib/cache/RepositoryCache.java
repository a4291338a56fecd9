/*
 * Process-wide static cache in front of the viewer's repository service. Most getters look up a
 * map while holding that map's lock, fetch from the service on a miss and store the answer, and
 * the entity getters take a sync flag that forces a reload. Page render requests queue in
 * pendingImageRequests, and a daemon thread started by the static initializer hands them one at a
 * time to a thread pool. Images fetched by URL are kept in memory and, through getCachedImage, as
 * shrunk PNG files on disk, while each article's rendered pages sit behind a soft reference.
 */
package de.lanvibex.mybib.cache;

import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.storage.FileUtil;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.el.util.Sleeper;
import de.lanvibex.mybib.el.util.ThreadPool;
import de.lanvibex.mybib.el.access.PrintRequestCounters;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.annotation.AnnotationInfo;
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
import de.lanvibex.mybib.el.federation.FederationFactory;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.remote.UnknownServiceException;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.pageimage.PageImageRenderer;
import de.lanvibex.mybib.repository.BaseEntity;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RepositoryCache {
	
	private static Log LOG = LogFactory.getLog(RepositoryCache.class);

	// TODO:create and use limited cache, which expires entries in an LRU way, to avoid out-of-memory errors when caching many document related objects
	
	private static Map<PageId, DocumentId> documentIdsByPageId = new Hashtable<PageId, DocumentId>();
	private static Map<DocumentId, DocumentData> documentInfosByDocumentId = new Hashtable<DocumentId, DocumentData>();
	private static Map<DocumentId, List<ChapterInfo>> chapterInfosByDocumentId = new Hashtable<DocumentId, List<ChapterInfo>>();
	/**
	 * Filled only by getPageInfos, which also records each page's document in documentIdsByPageId.
	 */
	private static Map<DocumentId, Map<PageId, PageInfo>> pageInfosByDocumentId = new Hashtable<DocumentId, Map<PageId, PageInfo>>();;
	private static Map<DocumentId, List<ArticleInfo>> articleInfosByDocumentId = new Hashtable<DocumentId, List<ArticleInfo>>();;
	/**
	 * Declared with BaseEntity keys; getAnnotationInfos reads and writes it with ArticleId keys.
	 */
	private static Map<BaseEntity, List<AnnotationInfo>> annotationInfosByArticleId = new Hashtable<BaseEntity, List<AnnotationInfo>>();
	private static Map<PageId, Map<BlockId, BlockView>> blocksByPageId = new Hashtable<PageId, Map<BlockId, BlockView>>();
	private static Map<String, Collection<String>> entityUrisByType = new Hashtable<String, Collection<String>>();
	/**
	 * Holds entities of every type together and is filled by getEntityInfos2;
	 * entityInfosByTypeAndUri keeps a separate map per type, filled by getEntityInfosByType.
	 */
	private static Map<String, EntityInfo> entityInfosByUri = new Hashtable<String, EntityInfo>();
	private static Map<String, Map<String, EntityInfo>> entityInfosByTypeAndUri = new Hashtable<String, Map<String,EntityInfo>>();
	private static Map<String, EntityData> entityDataByUri = new Hashtable<String, EntityData>();
	private static Map<String, Collection<EntityLink>> entityLinkSetsBySourceUri = new Hashtable<String, Collection<EntityLink>>();
	private static Map<String, Collection<EntityLink>> entityLinkSetsByTab = new Hashtable<String, Collection<EntityLink>>();
	private static Map<URL, Image> images = new Hashtable<URL, java.awt.Image>();
	/**
	 * Holds the possibly downscaled results of getCachedImage, while images keeps what loadImage
	 * got from the toolkit.
	 */
	private static Map<URL, Image> imageFileCache = new Hashtable<URL, java.awt.Image>();
	/**
	 * Soft references let the garbage collector drop an article's rendered pages under memory
	 * pressure; getPageImages then renders them again.
	 */
	private static Map<ArticleId, SoftReference<LinkedHashMap<PageId, BufferedImage>>> softPageImagesByArticleId = new Hashtable<de.lanvibex.mybib.el.article.ArticleId, SoftReference<LinkedHashMap<PageId,BufferedImage>>>();
	/**
	 * Also the monitor the worker thread waits on. enqueueImageRequests inserts at the front and
	 * the worker takes index 0, so the latest batch runs first.
	 */
	private static ArrayList<PageImageRequest> pendingImageRequests = new ArrayList<PageImageRequest>();

	/**
	 * Mutable holder of the arguments the worker passes to renderPage for one page.
	 */
	public static class PageImageRequest {
		private PageId pageId;
		private float scale;
		private float quality;
		public PageImageRequest(PageId pageId, float scale, float quality) {
			super();
			this.pageId = pageId;
			this.scale = scale;
			this.quality = quality;
		}
		public PageId getPageId() {
			return pageId;
		}
		public void setPageId(PageId pageId) {
			this.pageId = pageId;
		}
		public float getScale() {
			return scale;
		}
		public void setScale(float scale) {
			this.scale = scale;
		}
		public float getQuality() {
			return quality;
		}
		public void setQuality(float quality) {
			this.quality = quality;
		}
	}
	
	// background worker that hands queued page image requests over to the thread pool
	static {
		// The pool size comes from the setting and is 1 when unset; the same number is the limit
		// compared against the pool's queueSize below.
		final int maxThreads = Settings.getInteger("el.server.doculib.maxthreads", 1);
		final ThreadPool threadPool = new ThreadPool(maxThreads);
		Thread t = new Thread("repository cache") {
			private boolean running = true;
			public void run() {
				while (running) {
					synchronized (pendingImageRequests) {
						while (true) {
							// A request is handed on only while the pool's queue holds at most
							// maxThreads tasks. With maxThreads 1, queue sizes 0 and 1 pass, and a
							// size of 2 makes the worker wait.
							if (pendingImageRequests.size() != 0 && threadPool.queueSize() <= maxThreads) {
								final PageImageRequest request = pendingImageRequests.remove(0);
								// The Thread object serves as the task given to the pool's
								// execute, and it renders with the page id string as resource id.
								Thread thread = new Thread("load image " + request.getPageId().getId()) {
									public void run() {
										try {
											renderPage(new ResourceId(request.getPageId().getId()), request.getScale(), request.getQuality());
											// Wakes the worker so it rechecks pool capacity as
											// soon as a render ends, rather than after the
											// one-second wait.
											synchronized (pendingImageRequests) {
												pendingImageRequests.notifyAll();
											}
										}
										catch (Exception ex) {
											// A failed render is logged and the request is dropped
											// without a retry.
											LOG.error("", ex);
										}
									}
								};
								threadPool.execute(thread);
								// Leaving the inner loop releases the lock briefly between
								// hand-offs, so enqueueImageRequests can get in.
								break;
							}
							else {
								try {
									// Waits at most one second, and is woken early by
									// enqueueImageRequests or a finished render.
									pendingImageRequests.wait(1000);
								}
								catch (InterruptedException ie) {
									LOG.debug("", ie);
								}
							}
						}
					}
				}
				threadPool.close();
			}
		};
		// Marked as a daemon so this loop does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Uses the same page-id-to-resource conversion that the worker applies before calling
	 * renderPage.
	 */
	public static ResourceId getMediaAssetId(PageId pageId) throws Exception {
		return new ResourceId(pageId.getId());
	}

	/**
	 * Renders directly through the federation, without the queue or any cache in this class.
	 */
	public static ImageData renderPage(final ResourceId mediaAssetId, float scale, float quality) throws Exception {
		return FederationFactory.getFederation().loadImage(mediaAssetId, scale, quality);
	}
	
	public static ImageData renderPageRegion(final ResourceId mediaAssetId, final int x, int y, float zoom) throws Exception {
		return FederationFactory.getFederation().loadScaledImage(mediaAssetId, x, y, zoom);
	}
	
	public static void enqueueImageRequests(List<PageImageRequest> requests) throws Exception {
		synchronized (pendingImageRequests) {
			// Index 0 puts the whole batch ahead of older pending requests while keeping the
			// batch's own order.
			pendingImageRequests.addAll(0, requests);
			pendingImageRequests.notifyAll();
		}
	}
	
	/**
	 * Lookup, remote fetch and store all happen under the map's lock, so concurrent callers wait
	 * and the service is asked once per id. The lock is held during the remote call, which stalls
	 * other document lookups meanwhile. Hashtable rejects null, so a null answer from the service
	 * throws NullPointerException at put.
	 */
	public static DocumentData getDocumentInfo(final DocumentId documentId) throws Exception {
		synchronized (documentInfosByDocumentId) {
			DocumentData documentData = documentInfosByDocumentId.get(documentId);
			if (documentData == null) {
				documentData = Viewer.getInstance().getRepositoryService().getDocumentInfo(documentId);
				documentInfosByDocumentId.put(documentId, documentData);
			}
			return documentData;
		}
	}
	
	/**
	 * This result is not cached and each call goes to the service. Because it shares the document
	 * map's lock, it never runs at the same time as getDocumentInfo.
	 */
	public static Map<DocumentId, PrintRequestCounters> getRequestCounters(final UserId userId) throws Exception {
		synchronized (documentInfosByDocumentId) {
			return Viewer.getInstance().getRepositoryService().getRequestCounters(userId);
		}
	}
	
	/**
	 * Often answered locally, because getPageInfos fills this map for every page of a document it
	 * loads.
	 */
	public static DocumentId getDocumentId(PageId pageId) throws Exception {
		synchronized (documentIdsByPageId) {
			DocumentId documentId = documentIdsByPageId.get(pageId);
			if (documentId == null) {
				documentId = Viewer.getInstance().getRepositoryService().getDocumentId(pageId);
				documentIdsByPageId.put(pageId, documentId);
			}
			return documentId;
		}
	}
	
	public static List<ChapterInfo> getChapterInfos(final DocumentId documentId) throws Exception {
		synchronized (chapterInfosByDocumentId) {
			List<ChapterInfo> chapterInfos = chapterInfosByDocumentId.get(documentId);
			if (chapterInfos == null) {
				chapterInfos = Viewer.getInstance().getRepositoryService().getChapterInfos(documentId);
				chapterInfosByDocumentId.put(documentId, chapterInfos);
			}
			return chapterInfos;
		}
	}

	public static List<ArticleInfo> getArticleInfos(final DocumentId documentId) throws Exception {
		synchronized (articleInfosByDocumentId) {
			List<ArticleInfo> articleInfos = articleInfosByDocumentId.get(documentId);
			if (articleInfos == null) {
				articleInfos = Viewer.getInstance().getRepositoryService().getArticleInfos(documentId);
				articleInfosByDocumentId.put(documentId, articleInfos);
			}
			return articleInfos;
		}
	}

	public static Map<PageId, PageInfo> getPageInfos(final DocumentId documentId) throws UnknownServiceException, Exception {
			// Locks are taken in the order documentIdsByPageId, then pageInfosByDocumentId.
			// getDocumentId takes only the first, so the two cannot wait on each other.
			synchronized (documentIdsByPageId) {
				synchronized (pageInfosByDocumentId) {
					Map<PageId, PageInfo> pageInfos = pageInfosByDocumentId.get(documentId);
					if (pageInfos == null) { 
						pageInfos = Viewer.getInstance().getRepositoryService().getPageInfos(documentId);
						pageInfosByDocumentId.put(documentId, pageInfos);
						
						// Fills the reverse index so that later getDocumentId calls for these
						// pages need no remote call.
						for (PageId pageId: pageInfos.keySet()) {
							documentIdsByPageId.put(pageId, documentId);
						}
					}
					return pageInfos;
				}
			}
	}

	/**
	 * Returns the pages of the first chapter whose id matches, in that chapter's page order. An
	 * unknown chapter gives an empty list, and a page id missing from the page map adds a null
	 * entry.
	 */
	public static List<PageInfo> getChapterPageInfos(final DocumentId documentId, final ChapterId chapterId) throws Exception {
		List<PageInfo> chapterPageInfos = new ArrayList<PageInfo>();
		List<ChapterInfo> chapterInfos = getChapterInfos(documentId);
		Map<PageId, PageInfo> pageInfos = getPageInfos(documentId);
		for (ChapterInfo chapterInfo: chapterInfos) {
			if (chapterInfo.getId().equals(chapterId)) {
				for (PageId pageId: chapterInfo.getPageIds()) {
					chapterPageInfos.add(pageInfos.get(pageId));
				}
				break;
			}
		}
		return chapterPageInfos;
	}

	public static List<PageId> getPageIds(final DocumentId documentId) throws UnknownServiceException, Exception {
		Map<PageId, PageInfo> pageInfos = getPageInfos(documentId);
		// A new list, so callers can change it without touching the cached map; its order follows
		// the key order of the map the service returned.
		return new ArrayList<PageId>(pageInfos.keySet());
	}

	public static List<AnnotationInfo> getAnnotationInfos(final ArticleId articleId) throws Exception {
		synchronized (annotationInfosByArticleId) {
			List<AnnotationInfo> annotationInfos = annotationInfosByArticleId.get(articleId);
			if (annotationInfos == null) {
				annotationInfos = Viewer.getInstance().getRepositoryService().getAnnotationInfos(articleId);
				annotationInfosByArticleId.put(articleId, annotationInfos);
			}
			return annotationInfos;
		}
	}

	/**
	 * Builds the path from the top chapter down to the page. Example: page P in chapter C2, whose
	 * parent C1 has no parent, gives [C1, C2, P]; a page in no chapter gives just [P]. Only the
	 * first chapter that lists the page counts.
	 */
	public static List<BaseEntity> getTreePath(final PageId pageId) throws Exception {
		final LinkedList<BaseEntity> path = new LinkedList<BaseEntity>();
		path.addFirst(pageId);
		DocumentId documentId = getDocumentId(pageId);
		List<ChapterInfo> chapterInfos = getChapterInfos(documentId);
		ChapterId parentId = null;
		for (ChapterInfo chapterInfo: chapterInfos) {
			if (chapterInfo.getPageIds().contains(pageId)) {
				path.addFirst(chapterInfo.getId());
				parentId = chapterInfo.getParentId();
				break;
			}
		}
		// Climbs one parent per pass by scanning all chapters; a parent id that matches no chapter
		// ends the climb after that id has been added.
		while (parentId != null) {
			path.addFirst(parentId);
			ChapterId grandparentId = null;
			for (ChapterInfo chapterInfo: chapterInfos) {
				if (chapterInfo.getId().equals(parentId)) {
					grandparentId = chapterInfo.getParentId();
					break;
				}
			}
			parentId = grandparentId;
		}
		return path;
	}

	public static Map<BlockId, BlockView> getBlocks(final PageId pageId) throws Exception {
		synchronized (blocksByPageId) {
			Map<BlockId, BlockView> blocks = blocksByPageId.get(pageId);
			if (blocks == null) {
				blocks = Viewer.getInstance().getRepositoryService().getBlocks(pageId);
				blocksByPageId.put(pageId, blocks);
			}
			return blocks;
		}
	}

	public static Collection<String> getEntityUris2(String type, boolean sync) throws Exception {
		synchronized (entityUrisByType) {
			Collection<String> arr = entityUrisByType.get(type);
			// A cached empty collection counts as missing, so a type with no entities is fetched
			// again on every call; sync forces a fetch even when something is cached.
			if (sync || arr == null || arr.size() == 0) {
				arr = Viewer.getInstance().getRepositoryService().getEntityUris(type);
				entityUrisByType.put(type, arr);
			}
			return arr;
		}
	}
	
	public static EntityData getEntityData2(String uri, boolean sync) throws Exception {
		synchronized (entityDataByUri) {
			EntityData entityData = entityDataByUri.get(uri);
			if (sync || entityData == null) {
				entityData = Viewer.getInstance().getRepositoryService().getEntityData(uri);
				// Only non-null answers are stored, so an unknown uri is asked for again next
				// time, and with sync a null answer leaves the older entry in place.
				if (entityData != null) {
					entityDataByUri.put(uri, entityData);
				}
			}
			return entityData;
		}
	}
	
	/**
	 * Cached hits go straight into the result and all misses are fetched in a single service call,
	 * which is made even when nothing is missing. The result is a HashSet, so equal entries merge.
	 */
	public static Collection<EntityData> getEntityDataBatch(Collection<String> uris, boolean sync) throws Exception {
		Collection<EntityData> result = new HashSet<EntityData>();
		synchronized (entityDataByUri) {
			Set<String> urisToLoad = new HashSet<String>();
			for (String uri: uris) {
				EntityData entityData = entityDataByUri.get(uri);
				if (sync || entityData == null) {
					urisToLoad.add(uri);
				}
				else {
					result.add(entityData);
				}
			}
			Collection<EntityData> arr = Viewer.getInstance().getRepositoryService().getEntityData(urisToLoad);
			for (EntityData entityData: arr) {
				// Stored under the uri each entity reports, not under the uri that was requested.
				entityDataByUri.put(entityData.getUri(), entityData);
			}
			result.addAll(arr);
			return result;
		}
	}
	
	public static Collection<EntityInfo> getEntityInfos2(boolean sync) throws Exception {
		synchronized (entityInfosByUri) {
			// A sync reload adds and overwrites but removes nothing, so entities the service
			// stopped returning remain. The returned values view is live, so later loads show up
			// in it.
			if (sync || entityInfosByUri.size() == 0) {
				for (EntityInfo entityInfo: Viewer.getInstance().getRepositoryService().getEntityInfos()) {
					entityInfosByUri.put(entityInfo.getUri(), entityInfo);
				}
			}
			return entityInfosByUri.values();
		}
	}
	
	public static Collection<EntityInfo> getEntityInfosByType(String type, boolean sync) throws Exception {
		synchronized (entityInfosByTypeAndUri) {
			// This local shadows the field of the same name and holds only the map for this type.
			Map<String, EntityInfo> entityInfosByUri = entityInfosByTypeAndUri.get(type);
			if (sync || entityInfosByUri == null || entityInfosByUri.size() == 0) {
				List<EntityInfo> entityInfos = Viewer.getInstance().getRepositoryService().getEntityInfos(new EntityType(type));
				// Unlike getEntityInfos2, a reload replaces the map for this type, so its stale
				// entries disappear.
				entityInfosByUri = new Hashtable<String, EntityInfo>();
				entityInfosByTypeAndUri.put(type, entityInfosByUri);
				for (EntityInfo entityInfo: entityInfos) {
					entityInfosByUri.put(entityInfo.getUri(), entityInfo);
				}
			}
			return entityInfosByUri.values();
		}
	}
	
	public static EntityInfo getEntityInfo(String uri) throws Exception {
		synchronized (entityInfosByUri) {
			// The first lookup loads all entities. The lock taken again inside getEntityInfos2 is
			// the same monitor, and Java locks are reentrant. An unknown uri returns null.
			if (entityInfosByUri.size() == 0) {
				getEntityInfos2(false);
			}
			return entityInfosByUri.get(uri);
		}
	}
	
	public static Collection<EntityLink> getEntityLinkSet2(String uri, boolean sync) throws Exception {
		synchronized (entityLinkSetsBySourceUri) {
			Collection<EntityLink> arr = entityLinkSetsBySourceUri.get(uri);
			if (sync || arr == null) {
				arr = Viewer.getInstance().getRepositoryService().getEntityLinkSet(uri);
				entityLinkSetsBySourceUri.put(uri, arr);
			}
			return arr;
		}
	}
	
	public static Collection<EntityLink> getEntityLinkSetByTab2(String tab, boolean sync) throws Exception {
		synchronized (entityLinkSetsByTab) {
			Collection<EntityLink> arr = entityLinkSetsByTab.get(tab);
			// As with entity uris, an empty cached collection is fetched again on every call.
			if (sync || arr == null || arr.size() == 0) {
				arr = Viewer.getInstance().getRepositoryService().getEntityLinkSetByTab(tab);
				entityLinkSetsByTab.put(tab, arr);
			}
			return arr;
		}
	}
	
	public static Map<String, Collection<EntityLink>> getEntityLinkSetBatch(Collection<String> uris, boolean sync) throws Exception {
		Map<String, Collection<EntityLink>> result = new Hashtable<String, Collection<EntityLink>>();
		synchronized (entityLinkSetsBySourceUri) {
			Set<String> urisToLoad = new HashSet<String>();
			for (String uri: uris) {
				Collection<EntityLink> links = entityLinkSetsBySourceUri.get(uri);
				if (sync || links == null) {
					urisToLoad.add(uri);
				}
				else {
					result.put(uri, links);
				}
			}
			// Uris the service leaves out of its answer are absent from the result rather than
			// mapped to an empty collection.
			Map<String, Collection<EntityLink>> arr = Viewer.getInstance().getRepositoryService().getEntityLinkSet(urisToLoad);
			result.putAll(arr);
			entityLinkSetsBySourceUri.putAll(arr);
			return result;
		}
	}
	
	public static void updateEntityLink(EntityLink link) throws Exception {
		synchronized (entityLinkSetsBySourceUri) {
			Viewer.getInstance().getRepositoryService().updateEntityLink(link);
			Set<String> uris = new HashSet<String>();
			uris.add(link.getSourceUri());
			// After the server update, the source uri's links are reloaded with sync true so the
			// cache matches the server; the nested lock on the same monitor is reentrant.
			getEntityLinkSetBatch(uris, true);
		}
	}
	
	public static Map<String, Collection<EntityLink>> getAllEntityLinkSets(boolean sync) throws Exception {
		synchronized (entityLinkSetsBySourceUri) {
			if (sync || entityLinkSetsBySourceUri.size() == 0) {
				// Cleared before rebuilding so that links deleted on the server vanish; links are
				// grouped into a HashSet per source uri.
				entityLinkSetsBySourceUri.clear();
				for (EntityLink link: Viewer.getInstance().getRepositoryService().getEntityLinkSet()) {
					Collection<EntityLink> links = entityLinkSetsBySourceUri.get(link.getSourceUri());
					if (links == null) {
						links = new HashSet<EntityLink>();
						entityLinkSetsBySourceUri.put(link.getSourceUri(), links);
					}
					links.add(link);
				}
			}
			// Returns the cache map itself, so any change the caller makes alters the cache.
			return entityLinkSetsBySourceUri;
		}
	}
	
	/**
	 * Toolkit.createImage returns at once and loads in the background, so width and height may
	 * read -1 at first. There is no lock here, so two threads can both create an image for one
	 * URL, and the later put wins.
	 */
	public static Image loadImage(URL url) {
		Image image = images.get(url);
		if (image == null) {
			image = Toolkit.getDefaultToolkit().createImage(url);
			images.put(url, image);
		}
		return image;
	}
	
	/**
	 * Looks in memory first, then for a PNG file in a fixed directory, and otherwise loads the
	 * URL, shrinks the image to fit 100 by 200 pixels and writes the file.
	 */
	public static Image getCachedImage(URL imageUrl) {
		synchronized (imageFileCache) {
			try {
				Image image = imageFileCache.get(imageUrl);
				if (image == null) {
					File cacheDirectory = new File("c:/temp/cache");
					cacheDirectory.mkdirs();
					String cacheFileName = imageUrl.toString().replaceAll("[:/\\.]", "_");
					File cacheFile = new File(cacheDirectory, cacheFileName);
					if (cacheFile.canRead()) {
						image = ImageIO.read(cacheFile);
					}
					if (image == null) {
						image = loadImage(imageUrl);
						int maxWidth = 100;
						int maxHeight = 200;
						// the image loads asynchronously, so poll until its size is known
						int width = -1;
						// Polls up to 51 times, 100 ms apart, for about five seconds per
						// dimension.
						for (int i = 0; width == -1 && i <= 50; i++) {
							width = image.getWidth(null);
							Sleeper.sleepElapsed(100, false);
						}
						int height = -1;
						for (int i = 0; height == -1 && i <= 50; i++) {
							height = image.getHeight(null);
							Sleeper.sleepElapsed(100, false);
						}
						// Example: 400 by 300 gives a ratio of 1.33, and a width over 100 gives
						// 100 by 75, which fits the height limit. A 100 by 400 image hits the
						// height rule instead and becomes 50 by 200.
						float ratio = (float) width / (float) height;
						if (width > maxWidth || height > maxHeight) {
							if (width > maxWidth) {
								width = maxWidth;
								height = (int) (width / ratio);
							}
							if (height > maxHeight) {
								height = maxHeight;
								width = (int) (height * ratio);
							}
							image = image.getScaledInstance(width, height, java.awt.Image.SCALE_FAST);
							// The scaled instance also loads lazily, so its size is polled again
							// before it is written.
							width = -1;
							for (int i = 0; width == -1 && i <= 50; i++) {
								width = image.getWidth(null);
								Sleeper.sleepElapsed(100, false);
							}
							height = -1;
							for (int i = 0; height == -1 && i <= 50; i++) {
								height = image.getHeight(null);
								Sleeper.sleepElapsed(100, false);
							}
						}
						// The PNG lets later runs skip both the download and the scaling.
						ImageIO.write(toBufferedImage(image), "png", cacheFile);
					}
					imageFileCache.put(imageUrl, image);
				}
				return image;
			}
			catch (Exception ex) {
				return (new ImageIcon(new byte[] { })).getImage();
			}
		}
	}
	
	private static BufferedImage toBufferedImage(Image image) {
		// ImageIcon waits until the image has fully loaded, so the sizes read below are real; ARGB
		// keeps transparency.
		Image loaded = new ImageIcon(image).getImage();
		BufferedImage bufferedImage = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.drawImage(loaded, 0, 0, null);
		graphics.dispose();
		return bufferedImage;
	}
	
	// TODO:can we avoid synchronized like this?!
	public static synchronized LinkedHashMap<PageId, BufferedImage> getPageImages(final DocumentId documentId, final ArticleId articleId) throws Exception {
		// The method locks the whole class, so only one article renders at a time, and a second
		// caller for the same article reuses the first caller's result. A reference cleared by the
		// garbage collector counts as a miss.
		LinkedHashMap<PageId, BufferedImage> pageImages = null;
		SoftReference<LinkedHashMap<PageId, BufferedImage>> reference = softPageImagesByArticleId.get(articleId);
		if (reference != null) {
			pageImages = reference.get();
		}
		if (pageImages == null) {
			pageImages = PageImageRenderer.renderPageImages(documentId, articleId, false, false);
			softPageImagesByArticleId.put(articleId, new SoftReference<LinkedHashMap<PageId,BufferedImage>>(pageImages));
		}
		return pageImages;
	}

}
