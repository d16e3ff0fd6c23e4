/*
 * Signals that a file's computed checksum differs from the expected one, and carries the file plus
 * both values so a caller can report the mismatch.
 */
package de._3m5.ravensburger.tiptoi.io;

import java.io.File;

public class ChecksumException extends Exception {

	private final long expected;
	private final long current;
	private final File file;

	public ChecksumException(final File file, final long expected, final long current) {
		this.file = file;
		this.expected = expected;
		this.current = current;
	}

	public long getExpected() {
		return expected;
	}

	public long getCurrent() {
		return current;
	}

	public File getFile() {
		return file;
	}

}
