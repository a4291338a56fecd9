package de.lanvibex.mybib.el.remote;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Id of a service of the server.
 */
public class ServiceName extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public ServiceName(String id) {
        super(id);
    }
}
