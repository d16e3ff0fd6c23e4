/*
 * Background JavaFX task that asks the shop API client to link a pen device to a user's id. It
 * blocks on the returned Future and yields its boolean result.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.db.User;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

public class AssignPenToOwnerTask extends Task<Boolean> {

	private final TiptoiDevice tiptoiDevice;
	private final User user;
	private TiptoiShopAPIClient client;

	public AssignPenToOwnerTask(TiptoiDevice tiptoiDevice, User user, TiptoiShopAPIClient client) {
		this.tiptoiDevice = tiptoiDevice;
		this.user = user;
		this.client = client;
	}

	@Override
	protected Boolean call() throws Exception {
		// Setting progress to 30% shows the request has started. future.get then blocks this
		// worker thread, and any failure becomes the task's exception.
		updateProgress(0.3, 1.0);
		Future<Boolean> future = client.assignPenToOwner(tiptoiDevice, user.getId());
		Boolean result = future.get();
		updateProgress(1, 1);
		return result;
	}
}
