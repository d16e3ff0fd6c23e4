/*
 * Checked exception that ProductDatabaseReader raises when the catalogue cannot be downloaded,
 * found, parsed or its image URLs resolved.
 */
package de._3m5.ravensburger.tiptoi.io;

public class ProductDatabaseReaderException extends Exception {

	public ProductDatabaseReaderException() {
		super();
	}

	public ProductDatabaseReaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProductDatabaseReaderException(String message) {
		super(message);
	}

	public ProductDatabaseReaderException(Throwable cause) {
		super(cause);
	}

}
