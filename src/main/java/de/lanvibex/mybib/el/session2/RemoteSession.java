/*
 * A BaseSession subtype that adds no state and only hands the key to BaseSession.
 */
package de.lanvibex.mybib.el.session2;

import de.lanvibex.mybib.el.identifier.ItemKey;

public class RemoteSession extends BaseSession {
	private static final long serialVersionUID = 1L;

	public RemoteSession(ItemKey sessionId) {
		super(sessionId);
	}
}
