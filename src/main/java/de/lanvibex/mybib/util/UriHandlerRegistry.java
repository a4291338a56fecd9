/*
 * Provides one process-wide registry, created in the static initializer, that passes a URI to its
 * handlers in the order they were added until one reports it handled. All access to the handler
 * list locks on the list itself, so adding, removing and dispatching never overlap.
 */
package de.lanvibex.mybib.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UriHandlerRegistry {

	private static final Log LOG = LogFactory.getLog(UriHandlerRegistry.class);

	static private UriHandlerRegistry instance;

	private List<UriHandler> handlers;

	static public UriHandlerRegistry getInstance() {
		return instance;
	}

	static {
		instance = new UriHandlerRegistry();
	}

	public UriHandlerRegistry() {
		handlers = new ArrayList<UriHandler>();
	}

	public void addHandler(UriHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public void removeHandler(UriHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/**
	 * URI.create throws IllegalArgumentException for a malformed string before any handler is
	 * called.
	 */
	public void handleUriString(String uri) throws Exception {
		handleUri(URI.create(uri));
	}

	/**
	 * The lock is held while handlers run. If the list is empty or every handler returns false,
	 * UnsupportedOperationException is thrown.
	 */
	public void handleUri(URI uri) throws Exception {
		synchronized (handlers) {
			boolean handled = false;
			for (UriHandler handler : handlers) {
				handled = handler.tryHandle(uri);
				if (handled) {
					break;
				}
			}
			if (!handled) {
				throw new UnsupportedOperationException("no uri handler registered for " + uri);
			}
		}
	}

	public interface UriHandler {
		boolean tryHandle(URI uri) throws Exception;
	}
}
