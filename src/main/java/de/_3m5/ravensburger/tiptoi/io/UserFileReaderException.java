/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package de._3m5.ravensburger.tiptoi.io;

public class UserFileReaderException extends Exception {
    public UserFileReaderException() {
    }

    public UserFileReaderException(String message) {
        super(message);
    }

    /**
     * With only a cause, Exception takes its message from cause.toString(), or null when cause is
     * null.
     */
    public UserFileReaderException(Throwable cause) {
        super(cause);
    }

    public UserFileReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
