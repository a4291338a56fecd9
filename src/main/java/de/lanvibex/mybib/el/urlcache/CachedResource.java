package de.lanvibex.mybib.el.urlcache;

import java.io.Serializable;

/**
 * A resource loaded from a URL: its content type and bytes, as stored by the FileCache.
 */
public class CachedResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contentType;

    private byte[] data;

    public CachedResource(String contentType, byte[] data) {
        this.contentType = contentType;
        // The array is kept as given, not copied, so later changes to it show through getData.
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
