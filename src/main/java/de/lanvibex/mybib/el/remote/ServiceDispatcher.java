/*
 * Dispatches to services named by ServiceName, either with call, which returns a ServiceName and
 * may throw, or with post, which returns nothing and declares no exception.
 */
package de.lanvibex.mybib.el.remote;

public interface ServiceDispatcher
{
    public static final ServiceName DISPATCHER_SERVICE_ID = new ServiceName("servicedispatcher");

    public ServiceName call(ServiceName destination, Object... params) throws Exception;

    public void post(ServiceName destination, Object... params);
}
