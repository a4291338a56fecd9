/*
 * RepositoryException that also carries the media number it concerns, readable through
 * getMediaNumber; the number is kept as given, null included.
 */
package de.lanvibex.mybib.el.document;

import de.lanvibex.mybib.repository.RepositoryException;

public class MediaNumberId extends RepositoryException {
    private static final long serialVersionUID = 1L;

    private String mediaNumber;

    public MediaNumberId(String mediaNumber, String message) {
        super(message);
        this.mediaNumber = mediaNumber;
    }

    public String getMediaNumber() {
        return mediaNumber;
    }
}
