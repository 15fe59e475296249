package com.meltevia.pay.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public final class PayException extends Exception {

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message
	 *            The detail message (reason for the exception).
	 */
	public PayException(String message) {
		// Message only, with no cause. The no-argument constructor leaves the message null.
		super(message);
	}

	/**
	 * Constructs a new exception without a detail message.
	 */
	public PayException() {
	}
}
