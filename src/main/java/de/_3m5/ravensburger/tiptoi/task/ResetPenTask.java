/*
 * Runs, as a JavaFX background task, a shop API request to reset a pen's owner and returns the
 * future's Boolean result.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

public class ResetPenTask extends Task<Boolean>{

	private final TiptoiDevice tiptoiDevice;
	private TiptoiShopAPIClient client;

	public ResetPenTask(TiptoiDevice tiptoiDevice, TiptoiShopAPIClient client) {
		this.tiptoiDevice = tiptoiDevice;
		this.client = client;
	}

	@Override
	protected Boolean call() throws Exception {
		updateProgress(0.3, 1.0);
		Future<Boolean> future = client.resetPenOwner(tiptoiDevice);
		// Blocks the worker thread; a failed future throws here and fails the task.
		Boolean result = future.get();
		updateProgress(1, 1);
		return result;
	}
}
