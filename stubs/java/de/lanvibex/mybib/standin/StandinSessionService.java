/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "sessionservice".
 * Sessions live in the server's session table; changeCredentials checks users.properties
 * (user=password) and makes the session the user's.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.session2.SessionSnapshot;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class StandinSessionService
{
  private final StandinServer server;
  private final StandinHostService host;

  public StandinSessionService(StandinServer server, StandinHostService host)
  {
    this.server = server;
    this.host = host;
  }

  public ItemKey login(NodeId nodeId, ApplicationId appId, Map<String, Property> sessionProperties) throws ServiceException
  {
    StandinServer.SessionState session = server.openSession(nodeId, appId, sessionProperties);
    System.out.println("[stand-in] login " + session.key + " from node " + nodeId + " (" + appId + ")");
    return session.key;
  }

  public void logout(ItemKey sessionId) throws ServiceException
  {
    if (server.closeSession(sessionId) != null)
    {
      System.out.println("[stand-in] logout " + sessionId);
    }
  }

  public void changeCredentials(ItemKey sessionId, String username, String password) throws ServiceException, SecurityException
  {
    StandinServer.SessionState session = require(sessionId);
    Properties users;
    try
    {
      users = Library.readProperties(new File(server.getLibrary().getFolder(), "users.properties"));
    }
    catch (IOException e)
    {
      throw new ServiceException("users can't be read", e);
    }
    String expected = username == null ? null : users.getProperty(username.trim());
    if (expected == null || !expected.equals(password))
    {
      throw new SecurityException("wrong user name or password");
    }
    session.userId = new UserId(username.trim());
    session.lastActionTime = System.currentTimeMillis();
  }

  public void keepAlive(ItemKey sessionId) throws ServiceException
  {
    require(sessionId).lastActionTime = System.currentTimeMillis();
  }

  public void refreshSession(ItemKey sessionId) throws ServiceException
  {
    require(sessionId).lastActionTime = System.currentTimeMillis();
  }

  public SessionSnapshot getSessionInfo(ItemKey sessionId) throws ServiceException
  {
    StandinServer.SessionState s = require(sessionId);
    return new SessionSnapshot(s.key, s.nodeId, host.getWorkstationInfoByNode(s.nodeId), s.applicationId, s.userId,
        new HashSet<>(s.userGroupIds), new HashSet<>(s.roleIds), s.loginTime, s.lastActionTime,
        new Hashtable<String, Property>(s.properties));
  }

  private StandinServer.SessionState require(ItemKey sessionId) throws ServiceException
  {
    StandinServer.SessionState session = server.getSession(sessionId);
    if (session == null)
    {
      throw new ServiceException("unknown session: " + sessionId);
    }
    return session;
  }
}
