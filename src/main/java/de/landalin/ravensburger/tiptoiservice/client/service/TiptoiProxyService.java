/*
 * Keeps one process-wide proxy configuration in static fields, which the setProxyConfig overloads
 * overwrite together and the getters read back.
 */
package de.landalin.ravensburger.tiptoiservice.client.service;

public class TiptoiProxyService {
	private static String proxyHost;
	
	/**
	 * Stays 0, and the host null, until a setProxyConfig overload runs.
	 */
	private static int proxyPort;
	
	private static String proxyUser;
	
	private static String proxyPass;

	/**
	 * @param proxyHost Proxy host name (without port)
	 */
	public static void setProxyConfig(String proxyHost) {
		// Uses port 8080 and clears any stored user and password.
		setProxyConfig(proxyHost, 8080, null, null);
	}
	
	public static void setProxyConfig(String proxyHost, int proxyPort) {
		setProxyConfig(proxyHost, proxyPort, null, null);
	}

	/**
	 * Replaces all four values, so the shorter overloads reset credentials to null.
	 */
	public static void setProxyConfig(String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
		TiptoiProxyService.proxyHost = proxyHost;
		TiptoiProxyService.proxyPort = proxyPort;
		TiptoiProxyService.proxyUser = proxyUser;
		TiptoiProxyService.proxyPass = proxyPass;
	}

	public static String getProxyHost() {
		return proxyHost;
	}

	public static int getProxyPort() {
		return proxyPort;
	}

	public static String getProxyUser() {
		return proxyUser;
	}

	public static String getProxyPass() {
		return proxyPass;
	}
}
