package de.lanvibex.mybib.util;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Closing URL connections quietly.
 */
public class ConnectionUtil {

	private static final Log LOG = LogFactory.getLog(ConnectionUtil.class);

	private ConnectionUtil() {
	}

	/** Closes the connection (null is ignored). */
	public static void close(URLConnection connection) {
		disconnect(connection);
	}

	/** Disconnects an HTTP connection (null and other connections are ignored). */
	public static void disconnect(URLConnection connection) {
		if (connection instanceof HttpURLConnection) {
			try {
				((HttpURLConnection) connection).disconnect();
			} catch (Exception e) {
				LOG.debug("", e);
			}
		}
	}
}
