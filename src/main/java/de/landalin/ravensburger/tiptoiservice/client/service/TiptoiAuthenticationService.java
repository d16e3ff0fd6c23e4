/*
 * Holds process-wide credentials in static fields that the client services read when they are
 * constructed. Until setCredentials is called, the getters return fixed placeholder strings rather
 * than null.
 */
package de.landalin.ravensburger.tiptoiservice.client.service;

public class TiptoiAuthenticationService {
    
    private static String username = null;
    private static String password = null;
    
    public static void setCredentials(String username, String password) {
        TiptoiAuthenticationService.username = username;
        TiptoiAuthenticationService.password = password;
    }
    
    public static String getUsername() {
        return username == null ? "USERNAME_PLACEHOLDER" : username;
    }
    
    public static String getPassword() {
        return password == null ? "PASSWORD_PLACEHOLDER" : password;
    }
    
}
