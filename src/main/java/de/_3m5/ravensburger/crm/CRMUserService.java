package de._3m5.ravensburger.crm;

import de._3m5.ravensburger.crm.model.UserInfo;

import java.util.Map;

public class CRMUserService extends CRMService {

	private static final String METHOD_LOGIN = "CrmUserService.login";

	public CRMUserService(final String gatewayUrl) {
		super(gatewayUrl);
	}

	/**
	 * Logs the user in and returns the data the CRM holds about him.
	 * A wrong login or password gives a CRMException with {@link CRMService.ResponseCode#ERROR_LOGIN_FAILED}.
	 */
	public UserInfo loginUser(final String login, final String password) throws CRMException {
		final Map<?, ?> result = call(METHOD_LOGIN, Map.class, login, password);
		if (result == null) {
			throw new CRMException(ResponseCode.ERROR_GENERAL, METHOD_LOGIN + " answered nothing");
		}

		final UserInfo userInfo = new UserInfo();
		userInfo.setUserId(toInt(result.get("userId")));
		userInfo.setLogin(toString(result.get("login")));
		userInfo.setEmail(toString(result.get("email")));
		userInfo.setFirstName(toString(result.get("firstName")));
		userInfo.setLastName(toString(result.get("lastName")));
		userInfo.setGender(toInt(result.get("gender")));
		userInfo.setStreet(toString(result.get("street")));
		userInfo.setNumber(toString(result.get("number")));
		userInfo.setZip(toString(result.get("zip")));
		userInfo.setCity(toString(result.get("city")));
		userInfo.setCountry(toString(result.get("country")));
		return userInfo;
	}

	private static String toString(final Object value) {
		return value != null ? value.toString() : null;
	}

	/**
	 * AMF numbers may arrive as Integer or Double, and PHP likes to send them as strings.
	 */
	private static int toInt(final Object value) throws CRMException {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null || value.toString().trim().isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new CRMException(ResponseCode.ERROR_GENERAL, METHOD_LOGIN + " answered the number " + value, e);
		}
	}

}
