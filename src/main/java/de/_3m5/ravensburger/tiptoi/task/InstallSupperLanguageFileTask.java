/*
 * Copies a language-specific text resource from the classpath onto the pen's root as
 * SupperLanguage.txt, as a JavaFX Task that reports byte-level progress. call first resolves the
 * target file, then opens the source resource and streams it across in 1024-byte chunks. On any
 * failure it deletes the partial target and rethrows. Only revisions REV2 to REV5 are accepted;
 * REV1 and any other revision throw IllegalArgumentException.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

/**
 * A task dedicated to installing the supper language file on the pen.
 */
public class InstallSupperLanguageFileTask extends Task<Boolean> {

	private static final Logger log = new LazyInstanceLogger(InstallSupperLanguageFileTask.class);

	private final TiptoiDevice device;

	private final Language language;

	public InstallSupperLanguageFileTask(TiptoiDevice device, Language language) {

		this.device = device;
		this.language = language;
	}

	@Override
	protected Boolean call() throws Exception {
		// Resolved outside the try block, so an unsupported revision throws here before anything
		// on the pen is written or deleted.
		File targetFile = getTargetOnPen();

		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			try {
				inStream = getSupperLanguageFile();
				outStream = new FileOutputStream(targetFile);

				int bytesTransferred = 0;
				// The stream's available() count is the progress denominator: with 3000 available,
				// progress goes 1024/3000, 2048/3000, then 3000/3000.
				int totalSize = inStream.available();

				byte[] buf = new byte[1024];
				int len;

				// read returns -1 only at end of stream, which ends the loop.
				while ((len = inStream.read(buf)) >= 0) {

					outStream.write(buf, 0, len);
					bytesTransferred += len;
					updateProgress(bytesTransferred, totalSize);

				}
			} finally {
				// The inner finally closes both streams before the outer catch tries to delete the
				// target file.
				IOUtils.closeQuietly(inStream);
				IOUtils.closeQuietly(outStream);
			}

			// Marks the task complete even if the transferred byte count never matched the
			// available() total.
			updateProgress(1, 1);

		} catch (Exception e) {
			log.warn("Could not copy supper-language file to the stick");
			// A failed delete is only logged; the original exception is still rethrown.
			if(!targetFile.delete()){
				log.warn("Could not delete invalid supper language file {}", targetFile);
			}
			throw e;
		}
		return Boolean.TRUE;
	}

	/**
	 * Gets the supper language file as an inputstream located in the classpath
	 *
	 * @return An inputstream that should be closed by the caller
	 */
	private InputStream getSupperLanguageFile() {
		// Only the first two characters are used, so a code starting with "de" loads
		// firmware/SupperLanguage_de.txt; a code shorter than two characters throws
		// StringIndexOutOfBoundsException.
		String countryCode = language.getIsoCode().substring(0, 2);
		switch (device.getRevision()) {

			case REV1:
				throw new IllegalArgumentException("A not supported TiptoiRevision");

			case REV2:
			case REV3:
			case REV4:
			case REV5:
				return getClass().getClassLoader().getResourceAsStream("firmware/SupperLanguage_" + countryCode + ".txt");

			default:
				throw new IllegalArgumentException("A not supported TiptoiRevision");
		}
	}

	private File getTargetOnPen() {
		switch (device.getRevision()) {

			case REV1:
				throw new IllegalArgumentException("A not supported TiptoiRevision");
			case REV2:
			case REV3:
			case REV4:
			case REV5:
				return new File(device.getRootFile(), "SupperLanguage.txt");
			default:
				throw new IllegalArgumentException("A not supported TiptoiRevision");
		}

	}

}
