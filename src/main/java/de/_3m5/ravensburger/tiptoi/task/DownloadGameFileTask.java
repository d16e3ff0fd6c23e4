package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.GameFileReader;
import de._3m5.ravensburger.tiptoi.io.HttpDownloadClient;
import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.ProgressFuture;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;
import de._3m5.ravensburger.tiptoi.model.db.Product;

import java.io.File;

import javafx.concurrent.Task;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.logging.log4j.Logger;

/**
 * Task for downloading a game file in a worker Thread
 */
public class DownloadGameFileTask extends Task<Product> {

	private final Logger log = new LazyInstanceLogger(DownloadGameFileTask.class);

	/**
	 * Language version of the Tiptoi pen model
	 */
	private final Language language;

	/**
	 * Tiptoi game to download
	 */
	private final Product product;

	/**
	 * Constructor of the DownloadGameFileTask class
	 * @param language Language version of the Tiptoi pen model
	 * @param product Tiptoi game to download
	 */
	public DownloadGameFileTask(Language language, Product product) {
		this.language = language;
		this.product = product;
	}

	/*
	 * (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected Product call() throws Exception {

		// Set progress and completion handler
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		// Combined progress is forwarded on a 0..1 scale, and completion always sets it to 1.
		totalProgress.setProgressEventHandler(event->updateProgress(event.getProgress(),1));
		totalProgress.setCompleteEventHandler(event->updateProgress(1,1));

		// Parse app data path
		String privateAppDataPath = OSAbstractionLayer.getInstance().getPrivateAppDataPath();
		File languageDir = new File(privateAppDataPath, language.getIsoCode().toUpperCase());
		File dbDir = new File(languageDir, "db");
		File gameFilesDir = new File(dbDir, "apps");

		// Get name of game file to download
		String remoteFile = product.getOnlineGameFile().getUrl();
		// Only the last path segment of the remote URL is kept. For example, ".../files/abc.gme"
		// becomes apps/abc.gme, so remote files with the same name share one local file.
		File localFile = new File(gameFilesDir, FilenameUtils.getName(remoteFile));

		try {
			HttpDownloadClient client = new HttpDownloadClient();
			try {
				// Download game file
				ProgressFuture<HttpResponse> future = client.downloadFile(remoteFile, localFile);
				// The download weighs 95% of the total progress, and the reader added later fills
				// the remainder.
				totalProgress.addChild(future,0.95);
				// This blocks until the file is fully written. Download failures are rethrown here
				// and reach the catch.
				future.get(); // Make this a blocking call
			} finally {
				IOUtils.closeQuietly(client); // Close http client
			}
			GameFileReader gfr = new GameFileReader();
			totalProgress.addChild(gfr);
			// Read downloaded game file
			LocalGameFile localGameFile = gfr.parseGameFile(localFile, true);
			// Attach local game file to the product
			product.setLocalGameFile(localGameFile);
		} catch(Exception e) {
			// Delete possibly corrupted local game file on task exception
			if(!localFile.delete())
				log.warn("Could not delete invalid GME file {}", localFile);
			// The deletion runs for download and parse errors alike, and rethrowing marks the task
			// as failed.
			throw e;
		}
		return product;
	}

}
