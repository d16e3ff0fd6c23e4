/*
 * Asks the shop API client for the pen owner's ID and waits for it, reporting 30% progress before
 * the request and full progress after.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

public class LoadPenOwnerTask extends Task<Integer> {

	private final TiptoiDevice tiptoiDevice;
	private TiptoiShopAPIClient client;

	public LoadPenOwnerTask(TiptoiDevice tiptoiDevice, TiptoiShopAPIClient client) {
		this.tiptoiDevice = tiptoiDevice;
		this.client = client;
	}

	@Override
	protected Integer call() throws Exception {
		updateProgress(0.3, 1.0);

		Future<Integer> future = client.getPenOwnerId(tiptoiDevice);
		// get() blocks this task's thread; a failed request surfaces as an exception that fails
		// the task.
		Integer userId = future.get();

		updateProgress(1, 1);
		return userId;
	}


}
