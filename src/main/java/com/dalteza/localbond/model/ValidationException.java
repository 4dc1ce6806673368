package com.dalteza.localbond.model;

/**
 * Thrown when the server rejects a request; the message is the server's.
 */
public class ValidationException extends RuntimeException {

	/**
	 * Fixed at 1, since the class adds no state beyond the message.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
