/*
 * Session service contract registered under "sessionservice". It covers login and logout, changing
 * credentials or the assigned user, keep-alive and refresh, and validity checks. Snapshots can be
 * read for one session or for all sessions. Listener registration and fireEvent deliver
 * BaseSession events to SessionListener instances. Remote calls declare BrokerException and
 * ServiceException; the listener methods declare no checked exceptions.
 */
package de.lanvibex.mybib.el.session2;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.ServiceName;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;

import java.util.List;
import java.util.Map;

public interface SessionService {
	public static final ServiceName descriptor =
			new ServiceName("sessionservice");
	
	/**
	 * Returns an ItemKey, the same key type that every later call takes as sessionId.
	 */
	public ItemKey login(NodeId nodeId, ApplicationId appId, Map<String,Property> sessionProperties)
			throws BrokerException, ServiceException;

	public void logout(ItemKey sessionId)
			throws BrokerException, ServiceException;

	/**
	 * Besides the broker and service exceptions, this may throw SecurityException, as may
	 * assignUser.
	 */
	public void changeCredentials(ItemKey sessionId, String username, String password)
			throws BrokerException, ServiceException, SecurityException;

	public void assignUser(ItemKey sessionId, UserId userId)
			throws BrokerException, ServiceException, SecurityException;

	public void keepAlive(ItemKey sessionId)
			throws BrokerException, ServiceException;

	/**
	 * Returns a SessionSnapshot value object rather than the live session state.
	 */
	public SessionSnapshot getSessionInfo(ItemKey sessionId)
			throws BrokerException, ServiceException;
	
	public List<SessionSnapshot> getAllSessions()
			throws BrokerException, ServiceException;

	public void closeSession(ItemKey sessionId)
			throws BrokerException, ServiceException;
	
	public void refreshSession(ItemKey sessionId)
			throws BrokerException, ServiceException;

	public boolean isValid(ItemKey sessionId)
			throws BrokerException, ServiceException;
	
	/**
	 * The three listener methods take no session key and declare no checked exceptions.
	 */
	public void addListener(SessionListener eventListener);
	
	public void removeListener(SessionListener eventListener);
	
	public void fireEvent(BaseSession session);
}
