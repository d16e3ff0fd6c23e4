/*
 * Downloads a pen key file from the shop API and writes it onto a mounted pen, reporting progress
 * through the JavaFX Task. call first rejects unsupported pen revisions. It then refreshes the
 * product's content license through the shop client, stores the new license on the audio product,
 * fetches the key file bytes and copies them to system/.tiptoi.key under the pen root. Download
 * and copy progress feed one combined observable whose events drive updateProgress. Any failure is
 * logged and rethrown, so the task fails rather than returning false.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.SimpleProgressObservable;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TipToiKeyFile;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

/**
 * A task dedicated installation of the tiptoi pen key file.
 */
public class InstallPenKeyFileTask extends Task<Boolean> {

	private static final Logger log = new LazyInstanceLogger(InstallPenKeyFileTask.class);

	private final TiptoiDevice device;

	private final TiptoiShopAPIClient shopApi;

	private final AudioProduct audioProduct;

	/**
	 * Creates a new instance of the task with the given device, tiptoi shop
	 * client and audio product.
	 *
	 * @param device
	 * @param shopFacade
	 * @param audioProduct
	 */
	public InstallPenKeyFileTask(TiptoiDevice device, TiptoiShopAPIClient shopFacade, AudioProduct audioProduct) {
		this.device = device;
		this.shopApi = shopFacade;
		this.audioProduct = audioProduct;

	}

	@Override
	protected Boolean call() throws Exception {
		// The revision check runs before any network call, so an unsupported pen fails with
		// IllegalArgumentException without touching the license or the pen.
		checkDeviceGeneration(device);
		TiptoiAudioContentLicenseType contentLicenseType = audioProduct.getTiptoiAudioContentLicenseType();

		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		totalProgress.setProgressEventHandler((event) -> updateProgress(event.getProgress(), 1.0));
		totalProgress.setCompleteEventHandler((event) -> updateProgress(1L, 1L));

		SimpleProgressObservable downloadProgress = new SimpleProgressObservable();
		SimpleProgressObservable copyProgress = new SimpleProgressObservable();

		// The download phase is registered with weight 0.8 of the combined progress, and the copy
		// phase is added after it.
		totalProgress.addChild(downloadProgress, 0.8);
		totalProgress.addChild(copyProgress);

		TiptoiAudioContentLicenseType newAudioLicenseType = null;

		try {
			ByteArrayInputStream byteArrayIS = null;
			FileOutputStream fileOS = null;
			try {
				downloadProgress.dispatchProgress(0.2);

				Future<TiptoiAudioContentLicenseType> future = shopApi.updateAudioContentLicense(contentLicenseType.getId(),
						contentLicenseType.getContentId(),
						contentLicenseType.getCrmUserId(),
						contentLicenseType.getTiptoiPenSerialNumber());

				// get blocks this worker thread until the license update ends; a failure arrives
				// as ExecutionException and reaches the outer catch, which logs and rethrows it.
				newAudioLicenseType = future.get();
				// The refreshed license is set on the product before the key file is fetched, so
				// it stays set even if the download or copy later fails.
				audioProduct.setTiptoiAudioContentLicenseType(newAudioLicenseType);

				downloadProgress.dispatchProgress(0.4);
				Future<TipToiKeyFile> keyFileFuture = shopApi.getPenKeyFile(device);
				TipToiKeyFile fileRepresentation = keyFileFuture.get();

				byteArrayIS = new ByteArrayInputStream(fileRepresentation.getFileContent());

				downloadProgress.dispatchProgress(1.0);
				downloadProgress.dispatchComplete();

				// For an empty key file, size is 0 and no per-chunk progress is sent; the loop
				// sees end of stream at once, and the dispatch after the loop still sets copy
				// progress to 1.0.
				long size = fileRepresentation.getFileContent().length;
				int len;

				File targetFile = getTargetOnPen(device);
				fileOS = new FileOutputStream(targetFile);

				// Copies in 16 KiB chunks; for example, a 40000-byte key file is written as 16384,
				// 16384 and 7232 bytes, with copy progress sent after each chunk.
				byte[] byteBuff = new byte[16 * 1024];

				int count = 0;
				// ByteArrayInputStream.read returns -1 only at end of data, so the >= 0 test stops
				// the loop exactly when all bytes are written.
				while ((len = byteArrayIS.read(byteBuff)) >= 0) {
					fileOS.write(byteBuff, 0, len);
					count += len;
					if (size > 0) {
						copyProgress.dispatchProgress(count, size);
					}
				}

				copyProgress.dispatchProgress(1.0);
				copyProgress.dispatchComplete();

				log.debug("Downloaded key file to: " + targetFile.getAbsolutePath());

			} finally {
				// Runs on success and failure alike; closeQuietly accepts null, so streams that
				// were never opened are skipped without error.
				IOUtils.closeQuietly(byteArrayIS);
				IOUtils.closeQuietly(fileOS);

			}
		} catch (Exception e) {
			log.warn("Could not download TipToiKey file to the stick", e);
			throw e;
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
	 * opening the FileOutputStream in call throws, and that exception is logged and rethrown.
	 */
	private File getTargetOnPen(TiptoiDevice device) {
		File root = device.getRootFile();

		root = new File(root, "system");
		if (!root.isDirectory()) {
			root.mkdirs();
		}
		String filename = ".tiptoi.key";
		File keyFile = new File(root, filename);
		return keyFile;
	}
}
