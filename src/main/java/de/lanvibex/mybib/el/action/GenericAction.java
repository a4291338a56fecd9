/*
 * Serializable base for actions; toString reports the runtime class, so subclasses show their own
 * class name.
 */
package de.lanvibex.mybib.el.action;

import java.io.Serializable;

public class GenericAction implements Serializable {
	private static final long serialVersionUID=1L;

	@Override
	public String toString() {
		return "generic action " + getClass();
		}
	}
