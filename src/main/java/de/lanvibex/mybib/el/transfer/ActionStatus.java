/*
 * Serializable result of an action: an ActionState plus a message, both settable after
 * construction.
 */
package de.lanvibex.mybib.el.transfer;

import java.io.Serializable;

public class ActionStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ActionState {
		DISABLED, ENABLED, PENDING, UNKNOWN,
	}

	/**
	 * These defaults hold only for the no-argument constructor; the two-argument one stores
	 * whatever it gets, null included.
	 */
	private ActionState action = ActionState.UNKNOWN;
	private String message = "";

	public ActionStatus() {
		// empty
	}

	public ActionStatus(ActionState action, String message) {
		this.action = action;
		this.message = message;
	}

	public ActionState getAction() {
		return action;
	}
	public void setAction(ActionState action) {
		this.action = action;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;	
	}
}
