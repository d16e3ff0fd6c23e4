/*
 * Checked exception for a failed CRM call that carries a CRMService.ResponseCode; CRMService
 * builds it from AMF faults and connection failures.
 */
package de._3m5.ravensburger.crm;

/**
 * A failed CRM call; the {@link CRMService.ResponseCode} tells why.
 */
public class CRMException extends Exception {

	/**
	 * Set once in either constructor and never changed; neither constructor checks it for null.
	 */
	private final CRMService.ResponseCode responseCode;

	public CRMException(final CRMService.ResponseCode responseCode, final String message) {
		super(message);
		this.responseCode = responseCode;
	}

	public CRMException(final CRMService.ResponseCode responseCode, final String message, final Throwable cause) {
		super(message, cause);
		this.responseCode = responseCode;
	}

	public CRMService.ResponseCode getResponseCode() {
		return responseCode;
	}

}
