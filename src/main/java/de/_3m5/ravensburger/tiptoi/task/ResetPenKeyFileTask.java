/*
 * Downloads the key file for the given pen from the shop API and writes it to the pen as
 * system/.tiptoi.key, reporting progress to the JavaFX task. call() first rejects unsupported pen
 * revisions, then links a download and a copy progress into one combined progress, with the
 * download child weighted 0.8. It blocks on the download Future, copies the bytes to the pen in 16
 * KB chunks, closes both streams, and logs and rethrows any failure.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.SimpleProgressObservable;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TipToiKeyFile;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class ResetPenKeyFileTask extends Task<Boolean> {

	private static final Logger log = new LazyInstanceLogger(ResetPenKeyFileTask.class);

	private final TiptoiDevice device; 
	private final TiptoiShopAPIClient shopApi;
	
	public ResetPenKeyFileTask(TiptoiDevice device,  TiptoiShopAPIClient shopFacade) { 
		this.device = device;
		this.shopApi = shopFacade;
	}

	@Override
	protected Boolean call() throws Exception {
		// check that the device generation is supported
		checkDeviceGeneration(device);

		// setup the total progress
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		// The combined progress is already a fraction, so it is reported out of a maximum of 1.0.
		totalProgress.setProgressEventHandler(e -> updateProgress(e.getProgress(), 1.0));
		totalProgress.setCompleteEventHandler(e -> updateProgress(1, 1));

		// this progress is a part of the total progress
		SimpleProgressObservable downloadProgress = new SimpleProgressObservable();
		SimpleProgressObservable copyProgress = new SimpleProgressObservable();
		totalProgress.addChild(downloadProgress, 0.8D);
		totalProgress.addChild(copyProgress);

		try {
			ByteArrayInputStream byteArrayIS = null;
			FileOutputStream fileOS = null;

			try {
				// Setting the download progress to 0.4 before the blocking get() moves the bar
				// while waiting, since no finer download progress is available.
				downloadProgress.dispatchProgress(0.4D);

				Future<TipToiKeyFile> callback = shopApi.getPenKeyFile(device);
				TipToiKeyFile fileRepresentation = callback.get();

				// file was successfully downloaded
				byteArrayIS = new ByteArrayInputStream(fileRepresentation.getFileContent());
				downloadProgress.dispatchProgress(1.0D); 
				downloadProgress.dispatchComplete();
				
				//copy that stream to a file
				long size = fileRepresentation.getFileContent().length;
				File targetFile = getTargetOnPen(device);

				// Any existing key file at this path is overwritten.
				fileOS = new FileOutputStream(targetFile);

				byte[] byteBuff = new byte[16384];
				int len;
				int count = 0;
				// Reading stops when read() returns -1. For example, 40000 bytes are written as
				// 16384, 16384 and 7232, giving copy progress of about 0.41, 0.82 and 1.0.
				while ((len = byteArrayIS.read(byteBuff)) >= 0) {

					fileOS.write(byteBuff, 0, len);
					count += len;

					if (size > 0) {
						copyProgress.dispatchProgress(count, size);
					}
				}
				copyProgress.dispatchProgress(1.0D);
				copyProgress.dispatchComplete();

				log.debug("Downloaded key file to: " + targetFile.getAbsolutePath());

			} finally {
				// closeQuietly skips null, so streams that were never opened cause no error here.
				IOUtils.closeQuietly(byteArrayIS);
				IOUtils.closeQuietly(fileOS);
			}

		} catch (Exception e) {
			log.warn("Could not download TipToiKey file to the stick", e);
			// Rethrowing makes the task fail, so callers see the exception instead of a false
			// result.
			throw e;
		}

		return true;
	}

	/**
	 * Only REV4 and REV5 pass, and any other revision throws before anything is downloaded.
	 */
	private void checkDeviceGeneration(TiptoiDevice device) {
		if (device.getRevision().equals(TiptoiRevision.REV1)) {
			throw new IllegalArgumentException("TiptoiRevision REV1 is not supported");
		}
		if (device.getRevision().equals(TiptoiRevision.REV2)) {
			throw new IllegalArgumentException("TiptoiRevision REV2 is not supported");
		}
		if (device.getRevision().equals(TiptoiRevision.REV3)) {
			throw new IllegalArgumentException("TiptoiRevision REV3 is not supported");
		}
		if (!device.getRevision().equals(TiptoiRevision.REV4) && !device.getRevision().equals(TiptoiRevision.REV5)) {
			throw new IllegalArgumentException("A not supprted TiptoiRevision");
		}
	}

	private File getTargetOnPen (TiptoiDevice device) {
		File root = device.getRootFile();
		root = new File(root, "system");
		// The result of mkdirs is not checked, so if creation fails, the FileOutputStream
		// constructor throws instead.
		if (!root.isDirectory()) {
			root.mkdirs();
		}
		String filename = ".tiptoi.key";

		File keyFile = new File(root, filename);

		return keyFile;
	}
}
