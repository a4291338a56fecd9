/*
 * Document error that extends ServiceException, so a catch for ServiceException also catches it;
 * built from a cause, a message or both.
 */
package de.lanvibex.mybib.el.documentservice;

import de.lanvibex.mybib.el.remote.ServiceException;

public class DocumentException extends ServiceException {
	private static final long serialVersionUID=1L;

	public DocumentException(Exception cause) {
		super(cause);
		}
	
	public DocumentException(String message) {
		super(message);
		}
	
	public DocumentException(String message,Throwable cause) {
		super(message,cause);
		}
	}
