/*
 * Logs a user in through the CRM API client and converts the returned UserInfo into a database
 * User. call reports 30% progress, waits for the login Future, then copies identity, contact and
 * address fields across.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.crm.model.UserInfo;
import de._3m5.ravensburger.tiptoi.io.TiptoiCRMAPIClient;
import de._3m5.ravensburger.tiptoi.model.db.User;

import java.util.concurrent.Future;

import javafx.concurrent.Task;

public class LoginUserTask extends Task<User> {

	private final String login;
	private final String password;
	private final TiptoiCRMAPIClient client;

	public LoginUserTask(String login, String password, TiptoiCRMAPIClient client) {
		this.login = login;
		this.password = password;
		this.client = client;
	}

	@Override
	protected User call() throws Exception {
		updateProgress(0.3, 1.0);

		Future<UserInfo> future = client.loginUser(login, password);
		// get() blocks until the login finishes; a failed login surfaces here as an exception that
		// fails the task.
		UserInfo userInfo = future.get();

		User user = new User();
		user.setId(userInfo.getUserId());
		user.setLogin(userInfo.getLogin());
		user.setEmail(userInfo.getEmail());
		user.setFirstName(userInfo.getFirstName());
		user.setLastName(userInfo.getLastName());
		// Gender is copied in its enum form rather than as the raw value.
		user.setGender(userInfo.getGenderAsEnum());
		user.setStreet(userInfo.getStreet());
		user.setStreetNr(userInfo.getNumber());
		user.setZipCode(userInfo.getZip());
		user.setCity(userInfo.getCity());
		user.setCountry(userInfo.getCountry());

		return user;
	}
}
