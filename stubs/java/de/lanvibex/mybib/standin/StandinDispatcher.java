/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "servicedispatcher".
 * call(destination, sessionKey) hands out the destination's name bound to the session, so that the
 * session's later calls are known as its own (locks, print counts, login).
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.remote.ServiceName;

public class StandinDispatcher
{
  private final StandinServer server;

  public StandinDispatcher(StandinServer server)
  {
    this.server = server;
  }

  public ServiceName call(ServiceName destination, Object... params) throws Exception
  {
    if (params != null && params.length > 0 && params[0] instanceof ItemKey
        && server.getSession((ItemKey) params[0]) != null)
    {
      return new ServiceName(destination.getId() + StandinServer.SESSION_MARK + ((ItemKey) params[0]).getId());
    }
    return destination;
  }

  public void post(ServiceName destination, Object... params)
  {
    // nothing to do: the session ends with logout
  }
}
