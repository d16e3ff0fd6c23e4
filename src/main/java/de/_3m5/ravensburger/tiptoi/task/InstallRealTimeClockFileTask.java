/*
 * Writes the computer's current time, moved 10 seconds ahead, as text to system/.time.set on a
 * mounted pen of revision 4 or 5, reporting byte progress through the JavaFX Task. The formatted
 * time is turned into a UTF-8 stream and copied to the target file in 1 KiB chunks. Errors are
 * logged and rethrown, so the task fails rather than returning false.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

/**
 * Task to synchronize the pen real time clock with the computer real time.
 *
 */
public class InstallRealTimeClockFileTask extends Task<Boolean> {

	private static final Logger log = new LazyInstanceLogger(InstallRealTimeClockFileTask.class);


	private final TiptoiDevice device;

	public InstallRealTimeClockFileTask(TiptoiDevice device) {
		this.device = device;
	}

	@Override
	protected Boolean call() throws Exception {
		checkDeviceGeneration(device);
		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			//Generate time
			LocalDateTime currentTime = LocalDateTime.now().plusSeconds(10);
			//Format it to a particular format as tiptoi pen seems to use this date and time format
			DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss");
			// The pattern always yields 17 ASCII characters: two digits each for year, month and
			// day, then 24-hour time with seconds. The 10 seconds are added before formatting.
			String futureTime = currentTime.format(timeFormatter);
			// Remember to encode it to UTF-8
			inStream = IOUtils.toInputStream(futureTime, "UTF-8");
			outStream = new FileOutputStream(getTargetOnPen(device));
			int bytesTransferred = 0;
			// The input is an in-memory stream, so available() gives the full length of 17 bytes.
			// A single read into the 1024-byte buffer moves everything, and progress ends at 17 of
			// 17.
			int totalSize = inStream.available();
			byte[] buf = new byte[1024];
			int len;
			while ((len = inStream.read(buf)) >= 0) {
				outStream.write(buf, 0, len);
				bytesTransferred += len;
				updateProgress(bytesTransferred, totalSize);
			}
		} catch (Exception e) {
			log.warn("Could not copy supper-language file to the stick");
			throw e;
		} finally {
			IOUtils.closeQuietly(inStream);
			IOUtils.closeQuietly(outStream);
		}
		return Boolean.TRUE;
	}

	/**
	 * Only REV4 and REV5 pass; REV1 to REV3 get a message naming the revision, and any other value
	 * gets the generic message.
	 */
	private void checkDeviceGeneration(TiptoiDevice device) {
		if (device.getRevision().equals(TiptoiRevision.REV1)) {
			throw new IllegalArgumentException("TiptoiRevision REV1 is not supported");
		} else if (device.getRevision().equals(TiptoiRevision.REV2)) {
			throw new IllegalArgumentException("TiptoiRevision REV2 is not supported");
		} else if (device.getRevision().equals(TiptoiRevision.REV3)) {
			throw new IllegalArgumentException("TiptoiRevision REV3 is not supported");
		} else if (device.getRevision().equals(TiptoiRevision.REV4) || device.getRevision().equals(TiptoiRevision.REV5)) {
			//Pen revisions 4 & 5 are supported
		} else {
			throw new IllegalArgumentException("A not supprted TiptoiRevision");
		}
	}

	/**
	 * Creates the system folder under the pen root when it is missing; if it cannot be created,
	 * opening the output stream in call throws, and that exception is logged and rethrown.
	 */
	private File getTargetOnPen(TiptoiDevice device) {
		File root = device.getRootFile();

		root = new File(root, "system");
		if (!root.isDirectory()) {
			root.mkdirs();
		}
		String filename = ".time.set";
		return new File(root, filename);
	}
}
