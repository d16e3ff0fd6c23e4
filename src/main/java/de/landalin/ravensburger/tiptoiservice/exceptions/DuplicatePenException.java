/*
 * Checked service error that records the duplicated pen's serial number with its message.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class DuplicatePenException extends TiptoiServiceException {

	private final String serialNumber;

	public DuplicatePenException(String serialNumber, String message) {
		super(message);
		this.serialNumber = serialNumber;
	}
}
