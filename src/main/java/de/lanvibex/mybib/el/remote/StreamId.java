package de.lanvibex.mybib.el.remote;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Id of a stream sent to or fetched from the server.
 */
public class StreamId extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public StreamId() {
        super();
    }
}
