/*
 * Checked service error that keeps the response body text alongside its message.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class TiptoiProxyAuthenticationRequiredException extends TiptoiServiceException {

	private final String responseBody;

	public TiptoiProxyAuthenticationRequiredException(String message, String responseBody) {
		super(message);
		this.responseBody = responseBody;
	}
}
