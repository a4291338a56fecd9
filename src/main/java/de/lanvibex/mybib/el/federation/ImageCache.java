package de.lanvibex.mybib.el.federation;

import de.lanvibex.mybib.util.Cipher;
import de.lanvibex.mybib.util.ConnectionUtil;
import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.util.ImageUtils;
import de.lanvibex.mybib.util.ResourceReader;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.storage.FileUtil;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.util.ThreadPool;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic ImageRepository, which adds caching to a given image repository.
 */
public class ImageCache implements ImageRepository {

	private static final Log LOG = LogFactory.getLog(ImageCache.class);

	/**
	 * The configured image cache URI (could be of type file or http)
	 */
	private URI uri;
	
	/**
	 * If the image.cache is of type http, this is the parsed URL
	 */
	private URL baseUrl;
	
	/**
	 * The root directory of the image cache on file system
	 */
	private File cacheDirectory;
	
    /**
     * The delegating image repository
     */
    private ImageRepository delegate;

	/**
	 * The scale of the images of this repository, taken from the delegate.
	 */
    private float m_scale = 1.0f;
    
    /**
     * Cache for storing images in memory. This cache uses
     * soft references.
     */
    private static Map<String, SoftReference<ImageData>> memoryCache = new Hashtable<String, SoftReference<ImageData>>();

    /**
     * Registry of all delegate repositories.
     */
    private static List<ImageRepository> instances = new LinkedList<ImageRepository>();

    /**
     * Set of all images which are locked for read or write,
     * this maps directly to files and is needed for loading and
     * storing images in parallel, e.g. two threads want to
     * store the same missing image.
     */
    private static Set<File> lockedFiles = new HashSet<File>();

    /**
     * The mimetype of the cached image
     */
    private String mimeType = "image/jpeg";
    
    /**
     * The cipher for encryption and decryption, null means
     * no encryption (direct passthrough).
     */
    private Cipher cipher;
    
    /**
     * If false, the memory-based soft reference caching will be disabled.
     * This is enabled by default.
     */
    private boolean useMemoryCache = true;
    
    /**
     * Page-not-found image, if the cached image was not found
     * and the backup-repository could not load the image
     */
    private ImageData pageNotFoundImage = null;

    /**
     * Keys of images currently being loaded
     */
    private static Set<String> loadingKeys = new HashSet<String>();

    
	/**
	 * Constructor
	 * @param delegate the image repository
	 * @param uri the URI of image cache
	 * @param useMemoryCache if false, the memory cache is disabled
	 * @throws Exception if anything goes wrong
	 */
	public ImageCache(ImageRepository delegate,URI uri,boolean useMemoryCache)
	throws Exception {
		this(delegate,uri,Settings.getString("el.server.image.cache.password",null));
		// Set after the other constructor has run, so the memory cache is enabled unless this flag
		// turns it off.
		this.useMemoryCache = useMemoryCache;
	}
	
	/**
	 * Constructor.
	 * Cache password is retrieved from setting
	 * el.server.image.cache.password.
	 * @param delegate the image repository
	 * @param uri the URI of image cache
	 * @throws Exception if anything goes wrong
	 */
	public ImageCache(ImageRepository delegate,URI uri)
	throws Exception {
		this(delegate,uri,Settings.getString("el.server.image.cache.password",null));
	}
	
	/**
	 * Constructor.
	 * A null password means, that there is no encryption of image
	 * data.
	 * @param delegate the image repository
	 * @param uri the URI of image cache
	 * @param password the encryption password
	 * @throws Exception if anything goes wrong
	 */
	public ImageCache(ImageRepository delegate,URI uri,String password) 
	throws Exception {
		
		// A null password leaves cipher null, and cache files are then read and written as plain
		// bytes.
		if (password!=null) {
			cipher = new Cipher(password);
		}
		
		if (uri!=null) {
			try {
				// ---
				// configured
				// ---
				LOG.debug("instantiating image.cache "+uri);
				this.uri = uri;
				// Schemes other than file, http and https leave both cacheDirectory and baseUrl
				// null, and the instance runs without a file cache, as with a null uri. A URI
				// without a scheme fails here. Like other errors in this block, that failure is
				// only logged, so construction still succeeds.
				if (this.uri.getScheme().equals("file")) {
					this.cacheDirectory = new File(uri);
				} else
				if (this.uri.getScheme().equals("http") ||
					this.uri.getScheme().equals("https")) {
					this.baseUrl = this.uri.toURL();
				}
			} catch (Exception e1) {
				LOG.error("",e1);
			}
		} else {
			// ---
			// no cache
			// ---
			LOG.debug("no image cache configured!!! will work without");
		}

		if (delegate!=null) {
			this.delegate = delegate;
			// The scale comes from the delegate; without a delegate it stays at 1.0.
			m_scale = this.delegate.getScale();
			// register the delegate
			instances.add(this.delegate);
		}

		// This mime type is assigned to every image read back from the cache. It is also the
		// target type when the placeholder is scaled.
		mimeType = Settings.getString("el.server.image.cache.mimetype","image/jpeg");

		// If the resource is not found, pageNotFoundImage stays null.
		byte[] pageNotFoundBytes = ResourceReader.readBytesFromClasspath(ImageCache.class,"pagenotfound.png");
		if (pageNotFoundBytes!=null) {
			pageNotFoundImage = new ImageData("image/png",pageNotFoundBytes,1.0f);
		}
	}

    /* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.federation.ImageRepository#getUrl()
	 */
	@Override
	public URL getUrl() {
        return delegate.getUrl();
	}
    
    public void validate() throws ImageRepositoryException {
    }

	public void close() throws ImageRepositoryException {
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.federation.ImageRepository#shutdown()
	 */
	@Override
	public void shutdown() {
		// The memory map is static, so this empties it for every ImageCache, not only this one.
		memoryCache.clear();
	}

    /**
     * Deletes the cache directory of the given scale.
     */
    public void clearScaleDirectory(float scaleX, float scaleY) {
		// ---
		// delete the chosen directory
		// ---
		FileUtil.deleteRecursively(new File(cacheDirectory,scaleX+"/"+scaleY));
		// invalidate the in memory cache
		memoryCache.clear();
    }

    /**
     * Deletes the cache directory of the given size and scale.
     */
    public void clearSizeDirectory(int width, int height, float scale) {
        // ---
        // delete the chosen directory
        // ---
        FileUtil.deleteRecursively(new File(cacheDirectory,width+"x"+height+"/"+scale));
        // invalidate the in memory cache
        memoryCache.clear();
    }

    /* (non-Javadoc)
     * @see de.lanvibex.mybib.el.federation.ImageRepository#getScale()
     */
    @Override
    public float getScale() {
    	return m_scale;
	}

    /* (non-Javadoc)
     * @see de.lanvibex.mybib.el.federation.ImageRepository#loadImageInfo(de.lanvibex.mybib.el.urlcache.ResourceId)
     */
    @Override
    public ImageResult loadImageInfo(ResourceId resourceId) {
    	return delegate.loadImageInfo(resourceId);
    }
    
    /* (non-Javadoc)
     * @see de.lanvibex.mybib.el.federation.ImageRepository#getImageFileSize(de.lanvibex.mybib.el.urlcache.ResourceId)
     */
    @Override
    public long getImageFileSize(ResourceId resourceId) {
    	return delegate.getImageFileSize(resourceId);
    }
    
	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.federation.ImageRepository#loadImage(de.lanvibex.mybib.el.urlcache.ResourceId, float, float)
	 */
	@Override
	public ImageData loadImage(ResourceId resourceId,float scaleX,float scaleY)
	throws ImageRepositoryException {
		
		// Scaled keys never contain an "x" in their first segment, while sized keys always do, so
		// the two kinds cannot collide in the memory map. The key holds no trace of the delegate,
		// and the map is static, so instances at the same scale share entries for the same id.
		String key = scaleX+"/"+scaleY+"/"+resourceId.getId();
		ImageData image = getFromMemoryCache(key);

		if (image==null) {

			// we have to load the image, lets see if some other worker is
			// already doing so
			
			synchronized (loadingKeys) {
				// other thread is already loading, lets wait
				if (loadingKeys.contains(key)) {
					// Waits in one-second slices and gives up with an exception after ten seconds
					// in total, rather than blocking for as long as the loader takes. An interrupt
					// is only logged, and the loop keeps waiting.
					long t1 = System.currentTimeMillis();
					while (loadingKeys.contains(key)) {
						try { 
							loadingKeys.wait(1000); 
							if (System.currentTimeMillis()>t1+10000) {
								throw new ImageRepositoryException("could not load image "+resourceId);
							}
						} catch (InterruptedException e1) {
							// ignore
							LOG.debug("",e1);
						}
					}
				}
				// while waiting other worker may already have read image from 
				// file cache or from backend
				image = getFromMemoryCache(key);
				// Only a hit in the memory map is taken over from the other worker. If that worker
				// fell back to the placeholder, or memory caching is off, this thread loads the
				// image again itself.
				if (image!=null) {
					return image;
				}
			}

			// there is no cache entry, lets read the image
			try {
				
				// The key is registered in a second monitor block. From here until the finally
				// below, other callers with the same key wait instead of reading or fetching in
				// parallel.
				synchronized (loadingKeys) {
					// adding key to loading keys, other workers have to wait
					loadingKeys.add(key);
				}
				
				// Hits from the file or URL cache are also put into the memory map below. Only
				// fresh results from the delegate are written back to disk.
				image = loadCachedImage(resourceId, scaleX, scaleY);
				if (image==null) {
					// load image and place into cache
					try {
						if (delegate!=null) {
							// Without a delegate, only cached images can be served; everything
							// else falls through to the placeholder.
							image = delegate.loadImage(resourceId,scaleX,scaleY);
						}
					} catch (ImageRepositoryException e) {
						LOG.warn("loading image failed, "+e.getMessage());
						LOG.debug("",e);
					}
					// When neither the cache nor the delegate delivers, the placeholder is scaled
					// to the request and returned without being stored on disk or in memory. The
					// next call therefore asks the delegate again. If scaling fails, null is
					// returned.
					if (image==null) {
						try { 
							image = ImageUtils.scaleImage(pageNotFoundImage,mimeType,scaleX,scaleY);
						} catch (Exception e1) {
							LOG.warn("could not scale image, "+e1.getMessage());
							LOG.debug("",e1);
						}
						return image;
					}
					// and place into cache, this has been synchronized via lockedFiles
					storeImage(resourceId,image,scaleX,scaleY);
				}
				
				// loaded, put in memory cache
				putInMemoryCache(key,image);

			} finally {
				// The key must be removed and waiters notified on every exit path, including the
				// placeholder return and exceptions. Otherwise waiters would stall until their
				// ten-second limit.
				synchronized (loadingKeys) {
					loadingKeys.remove(key);
					loadingKeys.notifyAll();
				}
			}
			
		}
		
		return image;
	}

	/* (non-Javadoc)
	 * @see de.lanvibex.mybib.el.federation.ImageRepository#loadScaledImage(de.lanvibex.mybib.el.urlcache.ResourceId, int, int, float)
	 */
	@Override
	public ImageData loadScaledImage(ResourceId resourceId,int width,int height,float scale) 
	throws ImageRepositoryException {

		// Follows the same protocol as loadImage, with keys like "200x300/1.0/a", the sized cache
		// paths, and ImageUtils.scaleToSize for the placeholder.
		String key = width+"x"+height+"/"+scale+"/"+resourceId.getId();
		ImageData image = getFromMemoryCache(key);

		if (image==null) {

			// we have to load the image, lets see if some other worker is
			// already doing so
			
			synchronized (loadingKeys) {
				// other thread is already loading, lets wait
				if (loadingKeys.contains(key)) {
					long t1 = System.currentTimeMillis();
					while (loadingKeys.contains(key)) {
						try { 
							loadingKeys.wait(1000); 
							if (System.currentTimeMillis()>t1+10000) {
								throw new ImageRepositoryException("could not load image "+resourceId);
							}
						} catch (InterruptedException e1) {
							// ignore
							LOG.debug("",e1);
						}
					}
				}
				// while waiting other worker may already have read image from 
				// file cache or from backend
				image = getFromMemoryCache(key);
				if (image!=null) {
					return image;
				}
			}

			// there is no cache entry, lets read the image
			try {
				
				synchronized (loadingKeys) {
					// adding key to loading keys, other workers have to wait
					loadingKeys.add(key);
				}
				
				image = loadCachedSizedImage(resourceId, width, height, scale);
				if (image==null) {
					// load image and place into cache
					try {
						if (delegate!=null) {
							image = delegate.loadScaledImage(resourceId,width,height,scale);
						}
					} catch (ImageRepositoryException e) {
						LOG.warn("loading image failed, "+e.getMessage());
						LOG.debug("",e);
					}
					if (image==null) {
						try { 
							image = ImageUtils.scaleToSize(pageNotFoundImage,mimeType,width,height,scale);
						} catch (Exception e1) {
							LOG.warn("could not scale image, "+e1.getMessage());
							LOG.debug("",e1);
						}
						return image;
					}
					// and place into cache, this has been synchronized via lockedFiles
					storeSizedImage(resourceId,image,width,height,scale);
				}
				
				// loaded, put in memory cache
				putInMemoryCache(key,image);
				
			} finally {
				synchronized (loadingKeys) {
					loadingKeys.remove(key);
					loadingKeys.notifyAll();
				}
			}
			
		}
		
		return image;
	}

	/**
	 * Get image from memory cache if available, can return null if the
	 * cache entry is missing.
	 * @return the image or null if not in memory cache
	 */
	private ImageData getFromMemoryCache(String key) {
		synchronized (memoryCache) {
			// Returns null both for a missing key and for an entry whose referent has been cleared
			// by the garbage collector.
			SoftReference reference = memoryCache.get(key);
			if (reference!=null && reference.get()!=null) {
				LOG.debug("loading image "+key+" from memory cache");
				return (ImageData) reference.get();
			}
			return null;
		}
	}
	
	/**
	 * Store image in memory cache
	 * @param key the key
	 * @param image the image
	 */
	private void putInMemoryCache(String key,ImageData image) {
		// Disabling only stops this instance from adding entries; reads still consult the shared
		// map.
		if (!useMemoryCache) {
			return;
		}
		synchronized (memoryCache) {
			LOG.debug("putting image "+key+" into memory cache");
			memoryCache.put(key,new SoftReference<ImageData>(image));
		}
	}
	
	/**
	 * Lists the ids of all images cached with the given scale.
	 */
    public Set<ResourceId> listCachedImages(float scaleX, float scaleY) {
    	
    	HashSet<ResourceId> images = new HashSet<ResourceId>();
    	
		// Only a file-system cache can be listed. With an HTTP cache or none, the result is empty.
		if (cacheDirectory!=null) {

			File dir = new File(cacheDirectory,"/"+scaleX+"/"+scaleY);
	    	// The filter is handed the listed directory, not the entry, so every entry of an
	    	// existing directory passes. Entries that are plain files return null from list()
	    	// below and are skipped.
	    	String[] names = dir.list(
	    			new FilenameFilter() {
	    				@Override
	    				public boolean accept(File directory, String entry) {
	    					return directory.isDirectory();
	    				}
	    			}
		    );
	    	if (names!=null) {
		    	LOG.debug(names.length+" hashed cache directories found");
		    	int count=0;
		    	for (String name : names) {
		    		count++;
		    		LOG.debug("["+count+"/"+names.length+"] processing directory "+name);
		    		try {
		    			HashSet<ResourceId> entries = new HashSet<ResourceId>();
		    			String[] entryNames = new File(dir,name).list();
		    			if (entryNames!=null) {
			    			for (String entry : entryNames) {
			    				// Each file name inside a hash directory is taken as an id,
			    				// matching how storeImage names its files.
			    				entries.add(new ResourceId(entry));
			    			}
		    			}
		    			images.addAll(entries);
		    		} catch (Exception e1) {
		    			LOG.error("could not check image cache "+name,e1);
		    		}
		    	}
	    	}
			LOG.debug("total "+images.size()+" cached images found");

		}
		
		return images;
   
    }
    
	/**
	 * Lists the ids of all images cached with the given size and scale.
	 */
    public Set<ResourceId> listCachedSizedImages(int width, int height, float scale) {
    	
    	HashSet<ResourceId> images = new HashSet<ResourceId>();
    	
		if (cacheDirectory!=null) {

			File dir = new File(cacheDirectory,"/"+width+"x"+height+"/"+scale);
	    	String[] names = dir.list(
	    			new FilenameFilter() {
	    				@Override
	    				public boolean accept(File directory, String entry) {
	    					return directory.isDirectory();
	    				}
	    			}
		    );
	    	if (names!=null) {
		    	LOG.debug(names.length+" hashed cache directories found");
		    	int count=0;
		    	for (String name : names) {
		    		count++;
		    		LOG.debug("["+count+"/"+names.length+"] processing directory "+name);
		    		try {
		    			HashSet<ResourceId> entries = new HashSet<ResourceId>();
		    			String[] entryNames = new File(dir,name).list();
		    			if (entryNames!=null) {
			    			for (String entry : entryNames) {
			    				entries.add(new ResourceId(entry));
			    			}
		    			}
		    			images.addAll(entries);
		    		} catch (Exception e1) {
		    			LOG.error("could not check image cache "+name,e1);
		    		}
		    	}
	    	}
			LOG.debug("total "+images.size()+" cached images found");

		}
		
		return images;
   
    }
    
	/**
	 * Finds cached images of the given scale whose id is not in the given
	 * collection and deletes them if requested.
	 */
	public void removeUnreferencedImages(Collection<ResourceId> cachedIds,float scaleX, float scaleY,boolean delete) {

		// Only a file-system cache is cleaned.
		if (cacheDirectory==null) {
			return;
		}
		
		final File directory = new File(cacheDirectory,"/"+scaleX+"/"+scaleY);
		
		// The worker count comes from the settings and defaults to one.
		int maxThreads = Settings.getInteger("el.server.doculib.maxthreads",1);
		LOG.debug("cleaning caching image repository "+directory+" with maximal "+maxThreads+" concurrent threads");
		ThreadPool pool = new ThreadPool(maxThreads);
		
    	final String[] subdirectories = directory.list(
    			new FilenameFilter() {
    				@Override
    				public boolean accept(File dir, String name) {
    					return dir.isDirectory();
    				}
	           	}
	    );
    	final HashSet<File> allCached = new HashSet<File>();
    	final HashSet<File> unreferenced = new HashSet<File>();

    	if (subdirectories!=null) {
    		
    		LOG.debug(subdirectories.length+" hashed cache directories found");

    		int counter=0;
        	for (final String subdirectory : subdirectories) {
        		
        		counter++;
        		final int index = counter;
        		
        		pool.execute(
    				new Runnable() {
    					@Override
    					public void run() {
    						try {
    				    		HashSet<File> files = new HashSet<File>();
    				    		HashSet<File> unreferencedFiles = new HashSet<File>();
    				    		File subDir = new File(directory,subdirectory);
    		        			String[] names = subDir.list();
    		        			if (names!=null) {
		    		    			for (String name : names) {
		    		    				File imageFile = new File(subDir,name);
		    		    				files.add(imageFile);
		    		    				// the id is the filename
		    		                	ResourceId resourceId = new ResourceId(name);
		    		                	// Membership uses ResourceId equality on the file name, so
		    		                	// cachedIds must hold ids built the same way.
		    		                	if (!cachedIds.contains(resourceId)) {
		    		                		// not referenced, candidate for removal
		    		                		unreferencedFiles.add(imageFile);
		    		                	}
		    		    			}
    		        			}
    	    		    	LOG.info("["+index+"/"+subdirectories.length+"] checking cache directory "+subDir+", "+files.size()+" cached images found, "+unreferencedFiles.size()+" not referenced");
    	    		    	// The lock on unreferenced guards both shared sets, because workers
    	    		    	// merge their results concurrently.
    	    		    	synchronized (unreferenced) {
        	    		    	allCached.addAll(files);
        	    		    	unreferenced.addAll(unreferencedFiles);
    	    		    	}
    						} catch (Exception e1) {
    			    			LOG.error("could not check image cache "+subdirectory,e1);
    						}
    					}
    				}
            	);
        	}
        	pool.awaitCompletion(5000);
    	}
    	
    	LOG.debug("total "+allCached.size()+" cached images found");
    	LOG.debug("total "+unreferenced.size()+" cached images not referenced");

    	// Files are deleted only after all scanning, and only when delete is true. With false, the
    	// method just logs counts.
    	if (delete) {
    		LOG.debug("deleting cached images without database reference");
        	for (File file : unreferenced) {
        		LOG.trace("deleting file "+file);
        		file.delete();
        	}
    	}

	}

	/**
	 * Deletes the cached image of the given scale.
	 */
	public void deleteCachedImage(ResourceId resourceId,float scaleX, float scaleY) {
		if (cacheDirectory==null) {
			return;
		}
		File dir = new File(cacheDirectory,buildScaledPath(resourceId, scaleX, scaleY));
		File file = new File(dir,resourceId.getId());
		LOG.debug("deleting image for media asset id "+resourceId.getId()+" from cache, "+file);
		// Only the file is removed. An entry for the same image in the memory map stays and can
		// still be returned.
		file.delete();
	}

	/**
     * Deletes the cached image of the given size and scale.
     */
    public void deleteCachedSizedImage(ResourceId resourceId, int width, int height, float scale) {
        if (cacheDirectory==null) {
            return;
        }
		File dir = new File(cacheDirectory,buildSizedPath(resourceId, width, height, scale));
		File file = new File(dir,resourceId.getId());
		LOG.debug("deleting image for media asset id "+resourceId.getId()+" from cache, "+file);
		file.delete();
    }

    /**
	 * Checks if the image of the given scale is cached on file system.
	 */
	public boolean isCached(ResourceId resourceId,float scaleX, float scaleY) {
		if (cacheDirectory==null) {
			return false;
		}
		File dir = new File(cacheDirectory,buildScaledPath(resourceId, scaleX, scaleY));
		File file = new File(dir,resourceId.getId());
		// Only a file-system cache is checked; with an HTTP cache this always returns false.
		boolean cached = file.canRead() && file.isFile();
		LOG.debug("check if image "+resourceId+" is cached, "+cached);
		return cached;
	}

	/**
	 * Load an cached image from cache repository (if it exists)
	 * @param resourceId
	 * @return an image instance or null, if not cached.
	 */
	private ImageData loadCachedImage(ResourceId resourceId,float scaleX,float scaleY) {
		
		try {
			
			if (cacheDirectory!=null) {
				
				File dir = new File(cacheDirectory,buildScaledPath(resourceId, scaleX, scaleY));
				String id = resourceId.getId();
				File file = new File(dir,id);

				try {
					// global synchronization
					LOG.debug("searching image with media.asset.id "+resourceId+" in "+dir);
					// lockedFiles is static, so this read excludes any concurrent read or write of
					// the same file across all instances. The loop rechecks after each wake-up
					// because notifyAll wakes waiters for every file. The file is added only after
					// waiting and is removed, with a notifyAll, in the finally below.
					synchronized (lockedFiles) {
						while (lockedFiles.contains(file)) {
							try { 
								lockedFiles.wait();
							} catch (InterruptedException e1) {
								LOG.warn("could not read image from file cache",e1);
								// An interrupt abandons the read and reports a cache miss, so the
								// caller goes on to the delegate.
								return null;
							}
						}
						lockedFiles.add(file);
					}
					if (file.canRead()) {
						FileInputStream in = null;
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						try {
							in = new FileInputStream(file);
							if (cipher!=null) {
								cipher.decrypt(in,out);
							} else {
								StreamUtil.copyStream(in,out);
							}
							// The data is tagged with the configured mime type, not one read from
							// the file, so the setting must match what was written. Only scaleX is
							// passed on as the scale.
							String mimeType = this.mimeType;
							LOG.debug("loading image "+resourceId+" from file cache");
							return new ImageData(mimeType,out.toByteArray(),scaleX);
						} finally {
							StreamUtil.closeOutputStream(out);
							StreamUtil.closeInputStream(in);
						}
					} else {
						LOG.debug("could not load image with media.asset.id "+resourceId+" from file image cache, "+cacheDirectory);
						return null;
					}
				} finally {
					synchronized (lockedFiles) {
						lockedFiles.remove(file);
						lockedFiles.notifyAll();
					}
				}
				
			} else
			if (baseUrl!=null) {
				
				String id = resourceId.getId();
				URL url = new URL(baseUrl,buildScaledPath(resourceId, scaleX, scaleY)+"/"+id);
				LOG.debug("searching image with media.asset.id "+resourceId+" in "+url);
	
				// Up to three attempts, repeated only on ConnectException. Any other failure ends
				// the loop at once and the method returns null.
				for (int i=0;i<3;i++) {
					InputStream is = null;
					InputStream fis = null;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					URLConnection connection = null;
					boolean connectException = false;
					try {
						connection = url.openConnection();
		                // Each attempt opens a fresh connection with URL caching disabled.
		                connection.setUseCaches(false);
		                is= connection.getInputStream();
		                fis = new BufferedInputStream(is);
		                if (cipher!=null) {
		                	cipher.decrypt(fis,out);
		                } else {
		                	StreamUtil.copyStream(fis,out);
		                }
						String mimeType = this.mimeType;
						LOG.debug("loading image "+resourceId+" from url cache");
		                return new ImageData(mimeType,out.toByteArray(),scaleX);
		            } catch (ConnectException e1) {
		            	// retry
		            	LOG.debug("",e1);
		            	connectException = true;
		            } catch (Exception e1) {
		            	LOG.warn("",e1);
		            } finally {
		            	StreamUtil.closeOutputStream(out);
		                StreamUtil.closeInputStream(fis);
		                StreamUtil.closeInputStream(is);
		            	ConnectionUtil.close(connection);
		            }
		            if (connectException) {
		            	continue;
		            }
		            break;
				}
				LOG.debug("could not load image with media.asset.id "+resourceId+" from file image cache, "+baseUrl);
				
			}
        } catch (Exception e) {
        	// Any other failure is logged and treated as a cache miss.
        	LOG.error(e);
        }
        return null;
		
	}

	/**
     * Load an cached image from cache repository (if it exists)
     * @param resourceId
     * @return an image instance or null, if not cached.
     */
    private ImageData loadCachedSizedImage(ResourceId resourceId,int width,int height,float scale) {
    	
    	try {
    		
    		if (cacheDirectory!=null) {
    			
    			File dir = new File(cacheDirectory,buildSizedPath(resourceId, width, height, scale));
    			String id = resourceId.getId();
    			File file = new File(dir,id);
    	
    			try {
    				// global synchronization
    				LOG.debug("searching image with media.asset.id "+resourceId+" in "+dir);
    				synchronized (lockedFiles) {
    					while (lockedFiles.contains(file)) {
    						try { 
    							lockedFiles.wait();
    						} catch (InterruptedException e1) {
    							LOG.warn("could not read image from file cache",e1);
    							return null;
    						}
    					}
    					lockedFiles.add(file);
    				}
    				if (file.canRead()) {
    					FileInputStream in = null;
    					ByteArrayOutputStream out = new ByteArrayOutputStream();
    					try {
    						in = new FileInputStream(file);
    						if (cipher!=null) {
    							cipher.decrypt(in,out);
    						} else {
    							StreamUtil.copyStream(in,out);
    						}
    						String mimeType = this.mimeType;
    						LOG.debug("loading image "+resourceId+" from file cache");
							// Sized images carry width and height instead of a scale factor.
							return new ImageData(mimeType,out.toByteArray(),width,height);
    					} finally {
    						StreamUtil.closeOutputStream(out);
    						StreamUtil.closeInputStream(in);
    					}
    				} else {
    					LOG.debug("could not load image with media.asset.id "+resourceId+" from file image cache, "+cacheDirectory);
    					return null;
    				}
    			} finally {
    				synchronized (lockedFiles) {
    					lockedFiles.remove(file);
    					lockedFiles.notifyAll();
    				}
    			}
    			
    		} else
    		if (baseUrl!=null) {
    			
    			String id = resourceId.getId();
    			URL url = new URL(baseUrl,buildSizedPath(resourceId, width, height, scale)+"/"+id);
    			LOG.debug("searching image with media.asset.id "+resourceId+" in "+url);
    
    			for (int i=0;i<3;i++) {
    				InputStream is = null;
    				InputStream fis = null;
    				ByteArrayOutputStream out = new ByteArrayOutputStream();
    				URLConnection connection = null;
    				boolean connectException = false;
    				try {
    					connection = url.openConnection();
    	                connection.setUseCaches(false);
    	                is= connection.getInputStream();
    	                fis = new BufferedInputStream(is);
    	                if (cipher!=null) {
    	                	cipher.decrypt(fis,out);
    	                } else {
    	                	StreamUtil.copyStream(fis,out);
    	                }
    					String mimeType = this.mimeType;
    					LOG.debug("loading image "+resourceId+" from url cache");
                        return new ImageData(mimeType,out.toByteArray(),width,height);
    	            } catch (ConnectException e1) {
    	            	// retry
    	            	LOG.debug("",e1);
    	            	connectException = true;
    	            } catch (Exception e1) {
    	            	LOG.warn("",e1);
    	            } finally {
    	            	StreamUtil.closeOutputStream(out);
    	                StreamUtil.closeInputStream(fis);
    	                StreamUtil.closeInputStream(is);
    	            	ConnectionUtil.close(connection);
    	            }
    	            if (connectException) {
    	            	continue;
    	            }
    	            break;
    			}
    			LOG.debug("could not load image with media.asset.id "+resourceId+" from file image cache, "+baseUrl);
    			
    		}
        } catch (Exception e) {
        	LOG.error(e);
        }
        return null;
    	
    }
    
	/**
	 * Store a read image to cache repository
	 * @param resourceId
	 * @param image
	 */
	private void storeImage(ResourceId resourceId, ImageData image, float scaleX, float scaleY) {
		
		if (cacheDirectory==null) {
			return;
		}

		// Empty data is not written, so an empty file never becomes a later cache hit.
		if (image.getData().length==0) {
			LOG.warn("caching image repository received empty image for media asset id: "+resourceId+", will not cache this");
			return;
		}

		File dir = new File(cacheDirectory,buildScaledPath(resourceId, scaleX, scaleY));
		File file = new File(dir,resourceId.getId());
		
		FileOutputStream out = null;
		ByteArrayInputStream in = null;
		try {
			
			// global synchronization
			synchronized (lockedFiles) {
				// Writers take the same per-file lock as readers. A reader therefore never sees a
				// half-written file, and two threads storing the same missing image write one
				// after the other.
				while (lockedFiles.contains(file)) {
					try { 
						lockedFiles.wait();
					} catch (InterruptedException e1) {
						LOG.warn("could not write image to file cache",e1);
						return;
					}
				}
				lockedFiles.add(file);
			}
			LOG.debug("putting image with media.asset.id "+resourceId+" into "+dir);
			// Creates the scale and hash directories on first use. Its result is not checked; the
			// writability test below catches a directory that could not be made.
			dir.mkdirs();
	
			if (!dir.canWrite()) {
				LOG.warn("no file permission to write image into cache, directory: "+dir);
				return;
			}
			
			in = new ByteArrayInputStream(image.getData());
			out = new FileOutputStream(file);
			// With a cipher the file holds encrypted bytes, which only a cache built with the same
			// password can read back.
			if (cipher!=null) {
				cipher.encrypt(in,out);
			} else {
				StreamUtil.copyStream(in,out);
			}

		} catch (Exception e) {
        	// A failed write can leave a partial file. It is deleted while the lock is still held,
        	// so no reader picks it up.
        	LOG.error(e);
        	// remove damaged file
        	FileUtil.deleteRecursively(file);
        } finally {
        	StreamUtil.closeOutputStream(out);
        	StreamUtil.closeInputStream(in);
        	synchronized (lockedFiles) {
        		lockedFiles.remove(file);
        		lockedFiles.notifyAll();
        	}
        }

	}
	
	/**
	 * Store a read image to cache repository
	 * @param resourceId
	 * @param image
	 */
	private void storeSizedImage(ResourceId resourceId, ImageData image, int width, int height, float scale) {
		
		if (cacheDirectory==null) {
			return;
		}

		if (image.getData().length==0) {
			LOG.warn("caching image repository received empty image for media asset id: "+resourceId+", will not cache this");
			return;
		}

		File dir = new File(cacheDirectory,buildSizedPath(resourceId, width, height, scale));
		File file = new File(dir,resourceId.getId());
		
		FileOutputStream out = null;
		ByteArrayInputStream in = null;
		try {
			
			// global synchronization
			synchronized (lockedFiles) {
				while (lockedFiles.contains(file)) {
					try { 
						lockedFiles.wait();
					} catch (InterruptedException e1) {
						LOG.warn("could not write image to file cache",e1);
						return;
					}
				}
				lockedFiles.add(file);
			}
			LOG.debug("putting image with media.asset.id "+resourceId+" into "+dir);
			dir.mkdirs();
	
			if (!dir.canWrite()) {
				LOG.warn("no file permission to write image into cache, directory: "+dir);
				return;
			}
			
			out = new FileOutputStream(file);
			in = new ByteArrayInputStream(image.getData());
			if (cipher!=null) {
				cipher.encrypt(in,out);
			} else {
				StreamUtil.copyStream(in,out);
			}

		} catch (Exception e) {
        	LOG.error(e);
        	// remove damaged file
        	FileUtil.deleteRecursively(file);
        } finally {
			StreamUtil.closeInputStream(in);
        	StreamUtil.closeOutputStream(out);
        	synchronized (lockedFiles) {
        		lockedFiles.remove(file);
        		lockedFiles.notifyAll();
        	}
        }

	}
	
	/**
	 * Build the path for sized image with this id. 
	 */
	private String buildSizedPath(ResourceId resourceId,int width,int height,float scale) {
		// Same bucketing as buildScaledPath, under a width-by-height directory. Example: id "a" at
		// 200 by 300 with scale 1.0 gives "200x300/1.0/97". Readers, writers, deleters and
		// isCached all build paths here, so they agree on where a file lives.
		return width+"x"+height+"/"+scale+"/"+Math.abs(resourceId.getId().hashCode()%1009);
	}
	
	
	/**
	 * Build the path for scaled image with this id
	 */
	private String buildScaledPath(ResourceId resourceId,float scaleX,float scaleY) {
		// The directory name is the id's hash code modulo 1009, then made positive, so ids spread
		// over at most 1009 subdirectories named 0 to 1008. Taking the remainder before Math.abs
		// keeps the result in range even for a hash code of Integer.MIN_VALUE. Example: id "a" has
		// hash code 97, so scale 0.5 by 0.5 gives "0.5/0.5/97".
		return scaleX+"/"+scaleY+"/"+Math.abs(resourceId.getId().hashCode()%1009);
	}

}
