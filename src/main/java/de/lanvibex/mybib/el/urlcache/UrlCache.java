/*
 * Downloads the content and content type of a URL as a CachedResource and, when a cache directory
 * was given, stores it in a FileCache keyed by the URL string. Later calls for the same URL are
 * served from that cache. Without a directory every call downloads again. fetch is synchronized,
 * so concurrent fetches run one after another, network I/O included.
 */
package de.lanvibex.mybib.el.urlcache;

import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.util.ConnectionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlCache {
    private FileCache cache = null;
    
    public UrlCache(File cacheDirectory) {
        // A null directory leaves cache null and turns caching off for this instance.
        if (cacheDirectory != null) {
            cache = new FileCache(cacheDirectory);
        }
    }

    public synchronized CachedResource fetch(URL url)
        throws IOException, ClassNotFoundException {

        String contentType = "";
        Object content = null;
        
        String urlString = url.toString();

        if (cache != null) {
            // A cached entry is returned without any revalidation, so once stored a URL is never
            // downloaded again while its entry exists.
            if (cache.contains(urlString)) {
                return (CachedResource)cache.get(urlString);
            }
        
            URLConnection connection = null;
            InputStream is = null;
            try {
                URL u = new URL(urlString);
                connection = u.openConnection();
                // Turns off URLConnection-level caching so the bytes come from the source, which
                // leaves FileCache as the only cache.
                connection.setUseCaches(false);
                
                contentType = connection.getContentType();
                
                is = connection.getInputStream();
                byte buf[] = StreamUtil.readAllBytes(is);
                
                CachedResource cstr = new CachedResource(contentType, buf);
                // Caches only after the whole body has been read, so a failed download stores
                // nothing. put writes to disk immediately.
                cache.put(urlString, cstr);
                
                return cstr;
            }
            finally {
                // Runs on success and on failure alike, closing the stream and releasing the
                // connection.
                StreamUtil.closeInputStream(is);
                ConnectionUtil.disconnect(connection);
            }
        }

        // Uncached path: the same download as above, returned without being stored.
        InputStream is = null;
        try {
            URL u = new URL(urlString);
            URLConnection connection = u.openConnection();
            connection.setUseCaches(false);
            
            contentType = connection.getContentType();
            
            is = connection.getInputStream();
            byte buf[] = StreamUtil.readAllBytes(is);
            
            return new CachedResource(contentType, buf);
        }
        finally {
            StreamUtil.closeInputStream(is);
        }
    }
}
