package de.lanvibex.mybib.el.locator;

import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.remote.HttpInvocationHandler;
import de.lanvibex.mybib.el.remote.ServiceDispatcher;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Service locator */
public class ServiceLocator {
	// Declaration
	private static final Log LOG = LogFactory.getLog(ServiceLocator.class);
	private URL serviceUrl;
	private ItemKey sessionId;
	private ServiceDispatcher remoteLocator;
	private Map<ServiceName, Object> proxies = new Hashtable<ServiceName, Object>();
	/**
	 * Single process-wide instance. It is null before initialize and after shutdown, so
	 * getInstance can return null.
	 */
	private static ServiceLocator instance = null;

	// Implementation
	/**
	 * Constructor.
	 * 
	 * @param serviceUrl the remote service url
	 * @param sessionId the assigned session id
	 */
	private ServiceLocator(URL serviceUrl, ItemKey sessionId) {
		this.serviceUrl = serviceUrl;
		this.sessionId = sessionId;
		// A single dispatcher proxy per locator forwards calls over HTTP to the fixed dispatcher
		// service id at serviceUrl.
		this.remoteLocator = (ServiceDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServiceDispatcher.class },
				new HttpInvocationHandler(serviceUrl, ServiceDispatcher.DISPATCHER_SERVICE_ID));
	}

	/**
	 * Returns the single service locator instance.
	 * 
	 * @return the service locator instance
	 */
	public static ServiceLocator getInstance() {
		return instance;
	}

	/**
	 * Initializes the service locator instance.
	 * 
	 * @param serviceUrl
	 *            the remote service url
	 * @param sessionId
	 *            the assigned session id
	 * @throws Exception
	 *             on failure
	 */
	public static void initialize(URL serviceUrl, ItemKey sessionId) throws Exception {
		// A second initialize without shutdown in between fails. Call shutdown first to
		// re-initialize.
		if (instance != null)
			throw new Exception("service locator already initialized");
		instance = new ServiceLocator(serviceUrl, sessionId);
	}

	/** Shutdowns the service locator instance. */
	public static synchronized void shutdown() {
		if (instance == null) {
			LOG.debug("service locator not initialized");
			return;
		}
		// Remote sessions are closed while the instance and its dispatcher proxy still exist.
		instance.closeAllSessions();
		instance = null;
	}

	/**
	 * Returns a new service proxy instance.
	 * 
	 * @param serviceName
	 *            the service id
	 * @param interfaces
	 *            the list of implemented interfaces
	 * @return the service proxy instance
	 * @throws Exception
	 *             on failure
	 */
	public Object createProxy(ServiceName serviceName, Class<?>[] interfaces) throws Exception {
		// The dispatcher resolves the requested name to a remote service id for this session.
		// Proxies are keyed by that returned id, not by the requested name.
		ServiceName remoteServiceId = this.remoteLocator.call(serviceName, this.sessionId);
		Object serviceProxy = Proxy.newProxyInstance(this.getClass().getClassLoader(), interfaces,
				new HttpInvocationHandler(this.serviceUrl, remoteServiceId));
		// Recorded so closeAllSessions can post each id back to the dispatcher. A repeated id
		// replaces the earlier proxy.
		this.proxies.put(remoteServiceId, serviceProxy);
		return serviceProxy;
	}

	/**
	 * Releases a service proxy.
	 * 
	 * @param serviceProxy
	 *            the service proxy instance
	 * @throws Exception
	 *             on failure
	 */
	public void release(Object serviceProxy) throws Exception {
		;
	}

	/** Closes all opened sessions. */
	public void closeAllSessions() {
		// The map is not cleared afterwards, so a second call posts the same ids again.
		for (ServiceName serviceName : this.proxies.keySet()) {
			this.remoteLocator.post(serviceName, sessionId);
		}
	}
}
