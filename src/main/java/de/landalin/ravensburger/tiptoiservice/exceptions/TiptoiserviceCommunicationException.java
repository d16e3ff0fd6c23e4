/*
 * Service error for communication failures that always wraps an underlying cause.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class TiptoiserviceCommunicationException extends TiptoiServiceException {

	public TiptoiserviceCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
