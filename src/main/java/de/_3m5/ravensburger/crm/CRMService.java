package de._3m5.ravensburger.crm;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;

/**
 * Base class of the CRM services: calls "&lt;Service&gt;.&lt;method&gt;" on the CRM's AMF gateway.
 * A fault answer whose faultCode names a {@link ResponseCode} becomes a {@link CRMException} with that code,
 * every other failure one with {@link ResponseCode#ERROR_GENERAL}.
 */
public class CRMService {

	private static final Logger log = new LazyInstanceLogger(CRMService.class);

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});

	public enum Gender {
		MALE(1), FEMALE(2);

		private final int serverCode;

		Gender(final int serverCode) {
			this.serverCode = serverCode;
		}

		public int getServerCode() {
			return serverCode;
		}
	}

	public enum ResponseCode {
		ERROR_GENERAL, ERROR_LOGIN_FAILED
	}

	private final String serviceUrl;

	public CRMService(final String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Calls the given remote method and returns its result.
	 */
	protected <T> T call(final String method, final Class<T> resultType, final Object... args) throws CRMException {
		final AMFConnection connection = new AMFConnection();
		try {
			connection.connect(serviceUrl);
			final Object result = connection.call(method, args);
			if (result != null && !resultType.isInstance(result)) {
				throw new CRMException(ResponseCode.ERROR_GENERAL,
						method + " answered " + result.getClass().getName() + " instead of " + resultType.getName());
			}
			return resultType.cast(result);
		} catch (ServerStatusException e) {
			throw toCRMException(method, e);
		} catch (ClientStatusException e) {
			log.warn("Calling " + method + " at " + serviceUrl + " failed", e);
			throw new CRMException(ResponseCode.ERROR_GENERAL, "Calling " + method + " failed: " + e.getMessage(), e);
		} finally {
			connection.close();
		}
	}

	/**
	 * Calls the given remote method in the background. A failure comes out of {@link Future#get()} as an
	 * ExecutionException whose cause is the {@link CRMException}.
	 */
	protected <T> Future<T> callAsync(final String method, final Class<T> resultType, final Object... args) {
		return threadPool.submit(() -> call(method, resultType, args));
	}

	/**
	 * Formats a date the way the CRM expects it (yyyy-MM-dd); null stays null.
	 */
	protected String formatDate(final Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	private CRMException toCRMException(final String method, final ServerStatusException e) {
		Object faultCode = null;
		Object faultString = null;
		if (e.getData() instanceof Map) {
			final Map<?, ?> fault = (Map<?, ?>) e.getData();
			faultCode = fault.get("faultCode");
			faultString = fault.get("faultString");
		}
		ResponseCode responseCode = ResponseCode.ERROR_GENERAL;
		for (ResponseCode code : ResponseCode.values()) {
			if (code.name().equals(String.valueOf(faultCode))) {
				responseCode = code;
			}
		}
		if (responseCode == ResponseCode.ERROR_GENERAL) {
			log.warn(method + " answered with the fault " + e.getData());
		}
		return new CRMException(responseCode, faultString != null ? faultString.toString() : method + " failed", e);
	}

}
