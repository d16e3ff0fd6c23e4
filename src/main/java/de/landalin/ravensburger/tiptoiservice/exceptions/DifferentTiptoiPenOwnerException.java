/*
 * Checked service error that keeps the pen serial number and the CRM user id alongside its
 * message.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class DifferentTiptoiPenOwnerException extends TiptoiServiceException {

	private final String serialNumber;
	private final long crmUserId;

	public DifferentTiptoiPenOwnerException(String serialNumber, long crmUserId, String message) {
		super(message);
		this.serialNumber = serialNumber;
		this.crmUserId = crmUserId;
	}
}
