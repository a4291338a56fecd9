package de.lanvibex.mybib.el.session2;

/**
 * Callback that receives a session when an event is raised for it.
 */
public interface SessionListener {
	public void onEvent(BaseSession session);
}
