/*
 * Downloads the product's audio file into the db/audios folder for its language under private app
 * data. When the URL ends in zip, it unzips the file into a folder named after the product and
 * deletes the archive. It then records the resulting local path on the product and returns the
 * product. Download progress flows through a combined progress observable that drives this task's
 * progress.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.HttpDownloadClient;
import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.ProgressFuture;
import de._3m5.ravensburger.tiptoi.io.Unzip;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.LocalAudioFile;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;

import java.io.File;
import java.io.IOException;

import javafx.concurrent.Task;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.logging.log4j.Logger;

public class DownloadAudioFileTask extends Task<AudioProduct> {

	private final Logger log = new LazyInstanceLogger(DownloadAudioFileTask.class);
	private final Language language;
	private final AudioProduct audioProduct;

	public DownloadAudioFileTask(AudioProduct audioProduct, Language language) {
		this.audioProduct = audioProduct;
		this.language = language;
	}

	@Override
	protected AudioProduct call() throws Exception {
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		totalProgress.setProgressEventHandler(given -> updateProgress(given.getProgress(), 1.));
		totalProgress.setCompleteEventHandler(given -> updateProgress(1, 1));
		String privateAppDataPath = OSAbstractionLayer.getInstance()
													 .getPrivateAppDataPath();
		// The language folder uses the upper-cased ISO code, so a code of "de" gives
		// <appdata>/DE/db/audios.
		File languageDir = new File(privateAppDataPath, language.getIsoCode()
															  .toUpperCase());
		File dbDir = new File(languageDir, "db");

		File audioFileDir = new File(dbDir, "audios");

		String audioFileUrl = audioProduct.getAudioFile()
										  .getPath();
		// The downloaded file is named after the last path segment of the URL.
		File targetTempFile = new File(audioFileDir, FilenameUtils.getName(audioFileUrl));
		HttpDownloadClient client = new HttpDownloadClient();
		try {
			ProgressFuture<HttpResponse> future = client.downloadFile(audioFileUrl, targetTempFile);
			// The download is the only child, weighted 0.95, and the completion handler above sets
			// full progress.
			totalProgress.addChild(future, 0.95);
			future.get();
		} finally {
			// The client is closed whether the download succeeds or throws, and any exception
			// still propagates and fails the task.
			IOUtils.closeQuietly(client);
		}

		log.debug("Downloaded audio zip File to: " + targetTempFile.getAbsolutePath());

		String extension = FilenameUtils.getExtension(audioFileUrl);
		File targetFile = null;
		// The extension is taken from the URL and compared without regard to case.
		if (StringUtils.equalsIgnoreCase(extension, "zip")) {
			Unzip unzipper = new Unzip();
			targetFile = new File(audioFileDir, audioProduct.getName());
			unzipper.doUnzip(targetTempFile.getPath(), targetFile.getPath());
			// Failing to remove the archive fails the task even though extraction succeeded.
			if (!targetTempFile.delete())
				throw new IOException("Could not delete temporary audio file " + targetTempFile);
		} else {
			// A file that is not zipped is used where it was downloaded.
			targetFile = targetTempFile;
		}

		audioProduct.setLocalAudioFile(new LocalAudioFile(targetFile.getPath()));
		return audioProduct;
	}

}
