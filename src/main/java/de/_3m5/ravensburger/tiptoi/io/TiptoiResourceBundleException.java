/*
 * Checked exception built from a message, a cause, both or neither, adding no fields or behaviour
 * to Exception.
 */
package de._3m5.ravensburger.tiptoi.io;

public class TiptoiResourceBundleException extends Exception {

	public TiptoiResourceBundleException() {
		super();
	}

	public TiptoiResourceBundleException(String message, Throwable cause) {
		super(message, cause);
	}

	public TiptoiResourceBundleException(String message) {
		super(message);
	}

	public TiptoiResourceBundleException(Throwable cause) {
		super(cause);
	}

}
