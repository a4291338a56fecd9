/*
 * Serializable holder for a session key that is fixed at construction; it is the type that
 * SessionListener.onEvent and SessionService.fireEvent pass around.
 */
package de.lanvibex.mybib.el.session2;

import de.lanvibex.mybib.el.identifier.ItemKey;

import java.io.Serializable;

public class BaseSession implements Serializable  {
	private static final long serialVersionUID = 1L;

	private ItemKey sessionId;
	
	public BaseSession(ItemKey sessionId) {
		this.sessionId = sessionId;
	}

	public ItemKey getSessionId() {
		return sessionId;
	}
}
