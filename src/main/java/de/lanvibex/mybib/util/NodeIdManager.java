/*
 * Gives the workstation a lasting id: the constructor reads it from the user preferences, or, if
 * the stored value is empty or absent, creates a new NodeId and stores it through setNodeId.
 * nodeIdSource records which path ran; nodeIdPersistStatus holds the outcome of the last store.
 */
package de.lanvibex.mybib.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the workstation id: read from the user's preferences, made anew and
 * stored there on the first start.
 */
public class NodeIdManager {

	private static final Log LOG = LogFactory.getLog(NodeIdManager.class);

	private static final String PREFS_NODE = "/lanvibex/mybib/el/viewer";
	private static final String PREFS_KEY = "nodeid";

	private NodeId nodeId;
	private String nodeIdSource;
	private String nodeIdPersistStatus = "ok";

	public NodeIdManager() {
		String stored = PreferencesStore.readUserPref(PREFS_NODE, PREFS_KEY, "");
		if (stored.length() > 0) {
			nodeId = new NodeId(stored);
			nodeIdSource = "preferences";
		} else {
			nodeIdSource = "generated";
			setNodeId(new NodeId());
		}
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
		try {
			// The status turns to failed only when this call throws; a failed flush is logged
			// inside PreferencesStore and leaves the status ok.
			PreferencesStore.writeUserPref(PREFS_NODE, PREFS_KEY, nodeId.getId());
			nodeIdPersistStatus = "ok";
		} catch (Exception e) {
			LOG.warn("could not store the node id", e);
			nodeIdPersistStatus = "failed: " + e.getMessage();
		}
	}

	public String getNodeIdSource() {
		return nodeIdSource;
	}

	public String getNodeIdPersistStatus() {
		return nodeIdPersistStatus;
	}
}
