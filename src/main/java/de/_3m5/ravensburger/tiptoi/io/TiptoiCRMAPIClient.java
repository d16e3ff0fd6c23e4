/*
 * Submits CRM login requests to a background thread pool and returns a Future of the user info.
 * The constructor flag picks the test or live gateway, and the tiptoi.crm.url system property
 * overrides either choice.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.crm.CRMUserService;
import de._3m5.ravensburger.crm.model.UserInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TiptoiCRMAPIClient {
	/**
	 * Daemon threads keep pending logins from blocking JVM exit; the cached pool reuses idle
	 * threads and creates new ones on demand.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}
	});
	
	private final CRMUserService userService;
	
	public static final String LIVE_GATEWAY_URL = "https://gw.crm-service.example/amfphp/gateway.php";
	public static final String TEST_GATEWAY_URL = "https://gwint.crm-service.example/amfphp/gateway.php";
	
	public TiptoiCRMAPIClient(boolean useIntServer) {
		String serviceGateway;
		if (useIntServer) {
			serviceGateway = TEST_GATEWAY_URL;
		} else {
			serviceGateway = LIVE_GATEWAY_URL;
		}
		userService = new CRMUserService(System.getProperty("tiptoi.crm.url", serviceGateway));
	}

	public Future<UserInfo> loginUser(final String login, final String password) {
		// The login runs asynchronously, and any exception it throws surfaces from Future.get
		// wrapped in an ExecutionException.
		return threadPool.submit(() -> userService.loginUser(login, password));
	}
}
