/*
 * Checked exception that LanguageFileReader uses to wrap failures in reading, decrypting, parsing,
 * encrypting and writing the language file.
 */
package de._3m5.ravensburger.tiptoi.io;

public class LanguageFileReaderException extends Exception {

    public LanguageFileReaderException() {
    }

    public LanguageFileReaderException(String message) {
        super(message);
    }

    public LanguageFileReaderException(Throwable cause) {
        super(cause);
    }

    public LanguageFileReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
