/*
 * Base checked exception of the service errors, built from a message alone or from a message with
 * an underlying cause.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class TiptoiServiceException extends Exception {

	public TiptoiServiceException(String message) {
		super(message);
	}

	public TiptoiServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
