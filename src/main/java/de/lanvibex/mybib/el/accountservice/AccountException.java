/*
 * Checked exception for account errors, built from a cause, a message or both; it extends
 * Exception directly, unlike DocumentException.
 */
package de.lanvibex.mybib.el.accountservice;

public class AccountException extends Exception {
	private static final long serialVersionUID=1L;

	public AccountException(Exception cause) {
		super(cause);
		}
	
	public AccountException(String message) {
		super(message);
		}
	
	public AccountException(String message,Throwable cause) {
		super(message,cause);
		}
	}
