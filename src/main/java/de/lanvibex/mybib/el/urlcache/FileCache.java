/*
 * Caches serialized objects under string keys, both in a weak in-memory map and on disk as one
 * file per key, spread over numbered bucket subdirectories of a root directory. Every public
 * method first percent-encodes the key and then takes the absolute hash modulo the bucket count as
 * the bucket. So one key always maps to the same bucket/key.ser object file and the sibling
 * key.prop properties file. All public methods are synchronized on the instance, so calls on one
 * cache run one at a time.
 */
package de.lanvibex.mybib.el.urlcache;

import de.lanvibex.mybib.el.storage.FileUtil;
import de.lanvibex.mybib.util.ClassMappingSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.WeakHashMap;

class FileCache {
    private File directory = null;

    /**
     * Keys are the encoded key strings, held weakly, so an entry can be dropped once nothing else
     * holds that string; contains and get then fall back to the file.
     */
    private WeakHashMap<String,Object> memoryCache = new WeakHashMap<String,Object>();

    private int bucketCount;
    
    public FileCache(File file, int bucketCount) {
        this.directory = file;
        this.bucketCount = bucketCount;
    }
    
    public FileCache(File file) {
        this(file, 1001);
    }
    
    public synchronized boolean contains(String key) {
        key = toFileName(key);

        if (memoryCache.containsKey(key))
            return true;

        // For example, with 1001 buckets the key "a b" encodes to "a+b", whose hash 94648 leaves
        // 554, giving the file 554/a+b.ser.
        int h = Math.abs(key.hashCode()) % bucketCount;
        File f = new File(directory, h + "/" + key + ".ser");
        if (f.canRead())
            return true;
        
        return false;
    }

    public synchronized Object get(String key)
        throws IOException, ClassNotFoundException {
        
        key = toFileName(key);

        if (memoryCache.containsKey(key))
            return memoryCache.get(key);
        
        int h = Math.abs(key.hashCode()) % bucketCount;
        File f = new File(directory, h + "/" + key + ".ser");
        if (!f.canRead()) {
            throw new IOException("no object found for key " + key);
        }
        
        InputStream is = new FileInputStream(f);
        
        // A hit on disk is not put back into the memory map, so each such call reads and
        // deserializes the file again.
        return ClassMappingSerializer.deserialize(is);
    }
    
    public synchronized void put(String key, Object object) throws IOException {
        store(key, object, null);
    }
    
    public synchronized void store(String key, Object object, Properties props) throws IOException {
        key = toFileName(key);

        memoryCache.put(key, object);
        
        int h = Math.abs(key.hashCode()) % bucketCount;
        File f = new File(directory, h + "/" + key + ".ser");
        
        // Creates the bucket directory the first time that bucket is used, so the write below has
        // a directory to write into.
        f.getParentFile().mkdirs();
        FileUtil.writeFile(f, ClassMappingSerializer.serialize(object));

        File fp = new File(f.getParentFile(), key + ".prop");
        // A null props deletes any earlier .prop file, so put also clears properties stored for
        // the key before.
        if (props != null)
            FileUtil.writeFile(fp, ClassMappingSerializer.serialize(props));
        else
            FileUtil.deleteRecursively(fp);
    }

    public synchronized Properties loadProperties(String key)
        throws IOException, ClassNotFoundException {
        
        key = toFileName(key);

        int h = Math.abs(key.hashCode()) % bucketCount;
        File f = new File(directory, h + "/" + key + ".prop");
        // A missing properties file yields an empty Properties rather than an exception.
        if (!f.canRead())
            return new Properties();
        
        InputStream is = new FileInputStream(f);
        
        return (Properties)ClassMappingSerializer.deserialize(is);
    }

    public synchronized void storeProperties(String key, Properties props) throws IOException {
        key = toFileName(key);

        int h = Math.abs(key.hashCode()) % bucketCount;
        
        File f = new File(directory, h + "/" + key + ".prop");
        f.getParentFile().mkdirs();
        
        // Only the .prop file is written; the object file and the memory map stay as they are.
        FileUtil.writeFile(new File(f.getParentFile(), key + ".prop"), ClassMappingSerializer.serialize(props));
    }

    public synchronized void remove(String key) {
        key = toFileName(key);

        memoryCache.remove(key);

        int h = Math.abs(key.hashCode()) % bucketCount;
        File f = new File(directory, h + "/" + key + ".ser");
        FileUtil.deleteRecursively(f);
        FileUtil.deleteRecursively(new File(directory, h + "/" + key + ".prop"));
    }
    
    // percent-encodes the key for a file name: each character has its own code, so two keys never share a file
    private String toFileName(String key) {
        return URLEncoder.encode(key, StandardCharsets.UTF_8);
    }
}
