/*
 * Checked service error, for failed authentication, carrying only a message.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class AuthenticationException extends TiptoiServiceException {

	public AuthenticationException(String message) {
		super(message);
	}
}
