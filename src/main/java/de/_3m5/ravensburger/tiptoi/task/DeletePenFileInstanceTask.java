/*
 * Asks the shop API to delete a pen file instance by its id and blocks until the request
 * completes. The log messages call that instance a license.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.logging.log4j.Logger;

public class DeletePenFileInstanceTask extends Task<Boolean> {

	private final Logger log = new LazyInstanceLogger(DeletePenFileInstanceTask.class);
	private TiptoiShopAPIClient shopAPIClient;
	private final TiptoiPenFileInstanceType penFileInstanceType;

	public DeletePenFileInstanceTask(final TiptoiShopAPIClient shopAPIClient, final TiptoiPenFileInstanceType penFileInstanceType) {
		this.shopAPIClient = shopAPIClient;
		this.penFileInstanceType = penFileInstanceType;
	}

	@Override
	protected Boolean call() throws Exception {
		updateProgress(0.3, 1.0);
		// A null instance or a null id returns FALSE without calling the API. These cases are
		// written to standard output, not to the logger.
		if (penFileInstanceType == null) {
			System.out.println("PenFileInstance is null");
			return Boolean.FALSE;
		}
		if (penFileInstanceType.getId() == null) {
			System.out.println("Id of PenFileInstance is null");
			return Boolean.FALSE;
		}
		try {
			Future<Boolean> future = shopAPIClient.deletePenFileInstance(penFileInstanceType.getId());
			// The future's value is ignored, because only completion matters. Any exception,
			// including the ExecutionException from get, is logged with the file name and
			// rethrown, so the task fails.
			future.get();
			updateProgress(1, 1);
		} catch (Exception e) {
			log.warn("Could not delete license: {}", penFileInstanceType.getFilename());
			throw e;
		}
		log.debug("Deleted license: {}", penFileInstanceType.getFilename().toString());
		return Boolean.TRUE;
	}
}
