/*
 * Runs, as a JavaFX background task, a shop API update of an audio content license, passing the
 * given license's id, content id, user id and pen serial number, and returns the license object
 * the resulting future yields.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.logging.log4j.Logger;

public class UpdateAudioLicenseTask extends Task<TiptoiAudioContentLicenseType>{
	private final Logger log = new LazyInstanceLogger(UpdateAudioLicenseTask.class);

	private TiptoiShopAPIClient shopAPIClient;
	private final TiptoiAudioContentLicenseType contentLicenseType;

	public UpdateAudioLicenseTask(TiptoiShopAPIClient shopAPIClient,
			TiptoiAudioContentLicenseType contentLicenseType) {
		this.shopAPIClient = shopAPIClient;
		this.contentLicenseType = contentLicenseType;
	}

	@Override
	protected TiptoiAudioContentLicenseType call() throws Exception {
		// setup the total progress
		CombinedProgressObservable combinedProgressObservable = new CombinedProgressObservable();
		// Progress events are forwarded onto the task's 0 to 1 scale, and the completion handler
		// pins progress to 1.
		combinedProgressObservable.setProgressEventHandler(e -> updateProgress(e.getProgress(), 1.0D));
		combinedProgressObservable.setCompleteEventHandler(e -> updateProgress(1, 1));
		
		TiptoiAudioContentLicenseType audioContentLicenseType = null;
		
		try {
	        Future<TiptoiAudioContentLicenseType> future = shopAPIClient.updateAudioContentLicense(
	        		contentLicenseType.getId(), contentLicenseType.getContentId(), contentLicenseType.getCrmUserId(), contentLicenseType.getTiptoiPenSerialNumber());
	        // Blocks the worker thread until the update request completes.
	        audioContentLicenseType = future.get();
		} catch (Exception e) {
			// Failures are logged at warn with the license id and rethrown, so the task ends in
			// the failed state instead of returning null.
			log.warn("Update Audio License {}", contentLicenseType.getId());
			throw e;
		}
        log.debug("Update Audio License "+contentLicenseType.getId());
		return audioContentLicenseType;

	}

}
