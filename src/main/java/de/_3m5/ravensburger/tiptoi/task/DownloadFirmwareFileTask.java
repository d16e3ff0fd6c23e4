package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.FirmwareFileReader;
import de._3m5.ravensburger.tiptoi.io.HttpDownloadClient;
import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.ProgressFuture;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;
import de._3m5.ravensburger.tiptoi.model.db.FirmwareVersion;
import de._3m5.ravensburger.tiptoi.model.db.LocalFirmwareFile;

import java.io.File;
import java.net.URL;

import javafx.concurrent.Task;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.logging.log4j.Logger;

/**
 * Task for downloading a firmware file in a worker Thread
 */
public class DownloadFirmwareFileTask extends Task<FirmwareVersion> {

	private final Logger log = new LazyInstanceLogger(DownloadFirmwareFileTask.class);
	
	/**
	 * Language version of the Tiptoi pen model
	 */
	private final Language language;
	/**
	 * Firmware version to download
	 */
	private final FirmwareVersion firmwareVersion;
	/**
	 * Tiptoi pen model to download the firmware for
	 */
	private final TiptoiRevision stickRevision;

	/**
	 * Constructor of the DownloadFirmwareFileTask
	 * @param language Language version of the Tiptoi pen model
	 * @param firmwareVersion Firmware version to download
	 * @param stickRevision Tiptoi pen model to download the firmware for
	 */
	public DownloadFirmwareFileTask(Language language, FirmwareVersion firmwareVersion, TiptoiRevision stickRevision) {
		this.language = language;
		this.firmwareVersion = firmwareVersion;
		this.stickRevision = stickRevision;
	}

	/*
	 * (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected FirmwareVersion call() throws Exception {

		// Progress is reported on a 0..1 scale. Each combined update is forwarded to the JavaFX
		// task, and completion always forces it to 1 of 1.
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		totalProgress.setProgressEventHandler(event->updateProgress(event.getProgress(),1));
		totalProgress.setCompleteEventHandler(event->updateProgress(1,1));

		// Parse URL to download from
		URL url = new URL(firmwareVersion.getUrl());

		// Parse app data path
		String privateAppDataPath = OSAbstractionLayer.getInstance().getPrivateAppDataPath();
		// The language directory uses the upper-cased ISO code, so the same language always maps
		// to one folder whatever the case of the input.
		File languageDir = new File(privateAppDataPath, language.getIsoCode().toUpperCase());
		File fwFilesDir = new File(languageDir, "firmware");

		// Create new firmware file name prefixed with pen revision and firmware version (plus language code from REV2 on)
		String versionPrefix;
		// This depends on the enum declaration order: every revision declared at or after REV2
		// gets the language suffix. Reordering the enum changes the file names.
		if(stickRevision.ordinal() >= TiptoiRevision.REV2.ordinal())
			versionPrefix = "V"+stickRevision+"-"+firmwareVersion.getVersion()+"-"+ language.getIsoCode();
		else
			versionPrefix = "V"+stickRevision+"-"+firmwareVersion.getVersion();

		// FilenameUtils.getName keeps only the last segment of the URL path, so the file always
		// lands directly in fwFilesDir. The version prefix keeps files of different revisions or
		// versions apart.
		File targetFile = new File(fwFilesDir, versionPrefix + "_" + FilenameUtils.getName(url.getFile()));

		try {
			HttpDownloadClient client = new HttpDownloadClient();
			try {
				// Download file from http request
				ProgressFuture<HttpResponse> future = client.downloadFile(url.toExternalForm(), targetFile);
				// The download counts for 95% of the combined progress. The reader added below
				// supplies the rest.
				totalProgress.addChild(future, 0.95);
				// Parsing must only start on a fully written file. A failed download surfaces here
				// as an ExecutionException and reaches the catch below.
				future.get(); // Make this a blocking call
			} finally {
				// The client is closed even when the download fails, and before parsing starts.
				IOUtils.closeQuietly(client); // Close http client
			}

			FirmwareFileReader ffr = new FirmwareFileReader();
			totalProgress.addChild(ffr);
			// Read downloaded firmware file
			LocalFirmwareFile localFirmwareFile = ffr.parseFirmwareFile(targetFile, firmwareVersion.getChecksum());
			// Attach local firmware file to the firmware version
			firmwareVersion.setLocalFile(localFirmwareFile);
		} catch(Exception e) {
			// Delete possibly corrupted local firmware file on task exception
			if(!targetFile.delete())
				log.warn("Could not delete invalid firmware file {}", targetFile);
			// This is rethrown so the task ends as failed. The file is also deleted when parsing
			// or the checksum check fails, not only when the download fails.
			throw e;
		}
		return firmwareVersion;
	}

}
