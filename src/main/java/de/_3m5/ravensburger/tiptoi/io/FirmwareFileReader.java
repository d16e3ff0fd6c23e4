/*
 * Identifies a tiptoi firmware image from the 64-byte info block at its end, yielding its
 * revision, language and version, and can also verify a checksum that is the plain sum of all byte
 * values. When a checksum is supplied, the parser and the validator each get their own observable,
 * and both are joined under one combined observable whose events are re-dispatched to the caller's
 * handlers. Parsing always reports completion before validation starts. A mismatch therefore
 * raises ChecksumException only after parse progress has reached 1.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;
import de._3m5.ravensburger.tiptoi.model.db.LocalFirmwareFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.event.EventHandler;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FirmwareFileReader extends SimpleProgressObservable {

	/**
	 * Each pattern is applied with matches(), so the whole trimmed info string must fit it and not
	 * just a prefix.
	 */
	private static final Pattern PATTERN_REV1_FIRMWARE = Pattern.compile("RAV_V(\\d{4})");
	private static final Pattern PATTERN_REV2_FIRMWARE = Pattern.compile("ANYKA_IDRAV_(\\p{Alpha})(\\d{4})");
	private static final Pattern PATTERN_REV5_FIRMWARE = Pattern.compile("ANYKA_IDRAV2(\\p{Alpha})(\\d{4})");

	public void validateChecksum(final File file, final long checksum) throws IOException, ChecksumException {
		validateChecksum(file, checksum, this);
	}


	/**
	 * The stream is closed in finally, even when the sum differs and the exception is thrown.
	 */
	public void validateChecksum(final File file, final long checksum, final ProgressObservable observable) throws IOException, ChecksumException {
		// check if checksum is correct
		InputStream fileIs = null;
		try {
			fileIs = new BufferedInputStream(new FileInputStream(file));
			final long calculatedChecksum = calculateChecksum(fileIs, observable);
			if (Long.compareUnsigned(checksum, calculatedChecksum) != 0) {
				throw new ChecksumException(file, checksum, calculatedChecksum);
			}
		} finally {
			IOUtils.closeQuietly(fileIs);
		}
	}

	/**
	 * With no checksum, validation never runs, so the checked exception only has to be wrapped to
	 * fit the narrower signature.
	 */
	public LocalFirmwareFile parseFirmwareFile(final File file) throws IOException {
		try {
			return parseFirmwareFile(file, null);
		} catch (final ChecksumException e) {
			throw new IllegalStateException(e);
		}
	}

	public LocalFirmwareFile parseFirmwareFile(final File file, final Long checksum) throws IOException, ChecksumException {
		return parseFirmwareFile(file, checksum, this);
	}

	public LocalFirmwareFile parseFirmwareFile(final File file, final Long checksum, final ProgressObservable observable) throws IOException, ChecksumException {
		if (file.exists() && file.isFile() && file.canRead()) {
			// create two observables - one for parser, and one for validator
			ProgressObservable parserObservable;
			ProgressObservable validatorObservable;
			if (checksum != null) {
				parserObservable = new SimpleProgressObservable();
				validatorObservable = new SimpleProgressObservable();
				final CombinedProgressObservable combinedProgressObservable = new CombinedProgressObservable();
				// The caller's handlers are looked up when each event fires, so handlers set on
				// the caller's observable after this call still receive events.
				combinedProgressObservable.setProgressEventHandler(event -> {
					final EventHandler<ProgressEvent> progressEventHandler = observable.getProgressEventHandler();
					if (progressEventHandler != null) {
						progressEventHandler.handle(event.redispatch(observable));
					}
				});
				combinedProgressObservable.setCompleteEventHandler(event -> {
					final EventHandler<ProgressEvent> completeEventHandler = observable
							.getCompleteEventHandler();
					if (completeEventHandler != null) {
						completeEventHandler.handle(event.redispatch(observable));
					}
				});
				// combined weight is 1. Since distribution in most cases is not predictable, we can start with an
				// arbitrary weight of 10% for the parser, and the rest (90%) for the validator
				combinedProgressObservable.addChild(parserObservable, Double.valueOf(.1d));
				// The parser child gets a weight of 0.1, and the validator is added without an
				// explicit weight.
				combinedProgressObservable.addChild(validatorObservable);
			} else {
				// Without a checksum there is only one phase, so parse events go straight to the
				// caller's observable.
				parserObservable = observable;
				validatorObservable = null;
			}

			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				// jump to the firmware info in the last 64 bytes of the file
				raf.seek(file.length() - 64);

				final byte[] buf = new byte[64];
				if (raf.read(buf) != 64) {
					throw new IOException("Could not read firmware info");
				}
				// ISO-8859-1 maps each byte to exactly one char, and trim strips padding such as
				// NULs and spaces, since those are chars at or below a space.
				final String info = new String(buf, "ISO-8859-1").trim();
				// filter revision and language
				TiptoiRevision revision;
				Language language;
				int version;
				Matcher matcher;

				if ((matcher = PATTERN_REV5_FIRMWARE.matcher(info)).matches()) {
					revision = TiptoiRevision.REV5;
					language = Language.getByTipToiGen2Code(matcher.group(1));
					version = Integer.parseInt(matcher.group(2), 10);
				} else if ((matcher = PATTERN_REV2_FIRMWARE.matcher(info)).matches()) {
					// REV2 and REV3 images share one info format, so REV3 can only be told apart
					// by the file's base name.
					if (FilenameUtils.getBaseName(file.getName()).contains("3202MT")) {
						revision = TiptoiRevision.REV3;
					} else {
						revision = TiptoiRevision.REV2;
					}
					language = Language.getByTipToiGen1Code(matcher.group(1));
					version = Integer.parseInt(matcher.group(2), 10);
				} else if ((matcher = PATTERN_REV1_FIRMWARE.matcher(info)).matches()) {
					revision = TiptoiRevision.REV1;
					version = Integer.parseInt(matcher.group(1), 10);
					// REVISION 1 firmware does not have a language...
					// it's by default German
					language = Language.GERMAN;
				} else {
					// An unknown info block returns null early, so no completion events are fired
					// and the checksum is never checked.
					return null;
				}

				// complete parsing
				if (parserObservable.getProgressEventHandler() != null) {
					parserObservable.getProgressEventHandler().handle(new ProgressEvent(parserObservable, ProgressEvent.COMPLETE, 1d));
				}
				if (parserObservable.getCompleteEventHandler() != null) {
					parserObservable.getCompleteEventHandler().handle(new ProgressEvent(parserObservable, ProgressEvent.COMPLETE, 1d));
				}

				// also validate checksum...
				if (checksum != null) {
					validateChecksum(file, checksum, validatorObservable);
				}

				final LocalFirmwareFile firmwareFile = new LocalFirmwareFile();
				firmwareFile.setLanguage(language);
				firmwareFile.setVersion(version);
				firmwareFile.setRevision(revision);
				firmwareFile.setLocalPath(file.getAbsolutePath());
				return firmwareFile;
			} finally {
				IOUtils.closeQuietly(raf);
			}
		} else {
			throw new FileNotFoundException("Could not find game file " + file);
		}
	}

	long calculateChecksum(final InputStream is) throws IOException {
		return calculateChecksum(is, this);
	}

	/**
	 * Sums every byte as an unsigned value from 0 to 255. For example, the bytes 0xFF and 0x01
	 * give 255 + 1 = 256.
	 */
	long calculateChecksum(final InputStream is, final ProgressObservable observable) throws IOException {
		final EventHandler<ProgressEvent> progressEventHandler = observable.getProgressEventHandler();
		final EventHandler<ProgressEvent> completeEventHandler = observable.getCompleteEventHandler();

		final byte[] buf = new byte[1024];
		int bytesLoaded = 0;
		long totalBytesLoaded = 0;
		// available() is taken as the total size, and bytes past that count are not summed. If it
		// reports 0, the first chunk sums nothing and the result is 0.
		final long maxBytesLoaded = is.available();
		int b;
		long calculatedChecksum = 0L;

		while ((bytesLoaded = is.read(buf)) >= 0) {
			for (int i = 0; i < bytesLoaded && totalBytesLoaded < maxBytesLoaded; totalBytesLoaded++, i++) {
				b = buf[i] & 0xFF;
				calculatedChecksum = calculatedChecksum + b;
			}
			// Once the expected count is reached, the loop stops without a last progress event,
			// and the complete event below stands in for it.
			if (totalBytesLoaded >= maxBytesLoaded) {
				break;
			}
			if (progressEventHandler != null) {
				// The fraction is bytes summed so far over the expected total. For example, 512 of
				// 2048 bytes gives 0.25.
				progressEventHandler
						.handle(new ProgressEvent(observable, ProgressEvent.PROGRESS, totalBytesLoaded / (double) maxBytesLoaded));
			}
		}
		if (completeEventHandler != null) {
			completeEventHandler.handle(new ProgressEvent(observable, ProgressEvent.COMPLETE, 1d));
		}

		return calculatedChecksum;
	}

}
