/*
 * Asks the shop API client to create a pen file instance for the audio product's name and the
 * current device's serial number. It waits for the result, attaches it to the product and returns
 * it. Failures are logged with the product id and rethrown, so the task fails.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.ApplicationModel;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.logging.log4j.Logger;

public class CreatePenFileInstanceTask extends Task<TiptoiPenFileInstanceType> {

	private final Logger log = new LazyInstanceLogger(CreatePenFileInstanceTask.class);
	private final TiptoiShopAPIClient shopAPIClient;
	private final ApplicationModel model;
	private final AudioProduct audioProduct;

	public CreatePenFileInstanceTask(final TiptoiShopAPIClient shopAPIClient, final ApplicationModel model, final AudioProduct audioProduct) {
		this.shopAPIClient = shopAPIClient;
		this.model = model;
		this.audioProduct = audioProduct;
	}

	@Override
	protected TiptoiPenFileInstanceType call() throws Exception {
		// Progress is set to 30% before the request, so the bar shows activity while this thread
		// blocks on the future.
		updateProgress(0.3, 1.0);
		TiptoiPenFileInstanceType tiptoiPenFileInstanceType = null;

		try {
			Future<TiptoiPenFileInstanceType> future = shopAPIClient.createPenFileInstance(audioProduct.getName(), this.model.getCurrentDevice()
					.getSerialNumber());
			// Blocks until the request finishes. A failed request surfaces as an exception caught
			// below.
			tiptoiPenFileInstanceType = future.get();
			audioProduct.addTiptoiPenFileInstanceType(tiptoiPenFileInstanceType);
			updateProgress(1, 1);
		} catch (Exception e) {
			log.warn("Could not create license for content: {}", audioProduct.getId()
					.toString());
			e.printStackTrace();
			throw e;
		}
		log.debug("Created license for content: " + audioProduct.getId()
					.toString());

		return tiptoiPenFileInstanceType;
	}
}
