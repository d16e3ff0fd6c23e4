/*
 * Checked service error that records the type and id of the object that was not found.
 */
package de.landalin.ravensburger.tiptoiservice.exceptions;

public class NotFoundException extends TiptoiServiceException {

	private final String objectType;
	private final String id;

	public NotFoundException(String objectType, String id, String message) {
		super(message);
		this.objectType = objectType;
		this.id = id;
	}
}
