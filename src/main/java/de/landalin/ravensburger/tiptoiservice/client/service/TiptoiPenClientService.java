/*
 * Wraps the pen endpoints of a REST service: each public method builds a relative path (and for
 * create and update a TiptoiPen body), sends it through the one RestUtil built at construction,
 * and unwraps the Response envelope. The shorter constructors fill in credentials from
 * TiptoiAuthenticationService and proxy settings from TiptoiProxyService before delegating to the
 * full one. Envelope handling is the same in every envelope method: a successful response's result
 * is cast to the expected transfer type, an error that ExceptionMapper turns into an exception is
 * thrown, and anything else is logged and answered with null. The key file request returns raw
 * bytes without an envelope.
 */
package de.landalin.ravensburger.tiptoiservice.client.service;

import de.landalin.ravensburger.tiptoiservice.client.util.ExceptionMapper;
import de.landalin.ravensburger.tiptoiservice.client.util.RestUtil;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ObjectFactory;
import de.landalin.ravensburger.tiptoiservice.core.transfer.Response;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPen;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenListType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenType;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import org.apache.commons.logging.LogFactory;

public class TiptoiPenClientService {
    
    /**
     * Holds the base URL, credentials and proxy settings given to the full constructor; every
     * request goes through this one instance.
     */
    private RestUtil restUtil;
    private String restUrl;
    
    /**
     * Stays null until the first create or update call, when getObjectFactory creates it.
     */
    private ObjectFactory objectFactory;
    
    /**
     * Credentials are read from TiptoiAuthenticationService once, when this constructor runs, not
     * per request.
     */
    public TiptoiPenClientService(String restUrl) {
        this(
            restUrl,
            TiptoiAuthenticationService.getUsername(),
            TiptoiAuthenticationService.getPassword()
        );
    }
    
    /**
     * Proxy host, port, user and password are taken from TiptoiProxyService when this constructor
     * runs.
     */
    public TiptoiPenClientService(String restUrl, String username, String password) {
        this(
            restUrl,
            username,
            password,
            TiptoiProxyService.getProxyHost(),
            TiptoiProxyService.getProxyPort(),
            TiptoiProxyService.getProxyUser(),
            TiptoiProxyService.getProxyPass()
        );
    }
    
    public TiptoiPenClientService(String restUrl, String username, String password, String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
        this.restUrl = restUrl;
        this.restUtil = new RestUtil(restUrl, username, password, proxyHost, proxyPort, proxyUser, proxyPass);
    }
    
    public String getRestUrl() {
        return this.restUrl;
    }
    
    /**
     * Creates the factory on the first call and returns that same instance on every later call.
     */
    private ObjectFactory getObjectFactory() {
        if (objectFactory == null) {
            objectFactory = new ObjectFactory();
        }
        
        return objectFactory;
    }

    public TiptoiPenType createTiptoiPen(String serialNumber, String displayName, Long crmUserId) throws TiptoiServiceException {
        TiptoiPen request = getObjectFactory().createTiptoiPen();
        request.setCrmUserId(crmUserId);
        request.setDisplayName(displayName);
        request.setSerialNumber(serialNumber);
        
        String service = "pen";
        // Sends the pen as a PUT to the relative path pen; updateTiptoiPen sends the same three
        // fields as a POST to pen/{serialNumber}.
        Response response = restUtil.putForEntity(service, request, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiPenType) response.getResult();    
        } else {
            ErrorType error = response.getError();
            // A failed response with no error, or with an error that ExceptionMapper maps to null,
            // falls through to the log line and the null return below.
            if (error != null) {
                TiptoiServiceException exception = new ExceptionMapper().errorToException(error);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        
        LogFactory.getLog(this.getClass()).error("Request " + service + " responded unsuccessfully");
        // Null here means the request failed without a mappable error; a caller cannot tell this
        // apart from a successful response whose result is null.
        return null;
    }
    
    public TiptoiPenType updateTiptoiPen(String serialNumber, String displayName, Long crmUserId) throws TiptoiServiceException {
        TiptoiPen request = getObjectFactory().createTiptoiPen();
        request.setCrmUserId(crmUserId);
        request.setDisplayName(displayName);
        request.setSerialNumber(serialNumber);
        
        String service = String.format("pen/%s", serialNumber);
        Response response = restUtil.postForEntity(service, request, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiPenType) response.getResult();
        } else {
            ErrorType error = response.getError();
            if (error != null) {
                TiptoiServiceException exception = new ExceptionMapper().errorToException(error);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        
        LogFactory.getLog(this.getClass()).error("Request " + service + " responded unsuccessfully");
        return null;
    }
    
    public TiptoiPenType setTiptoiPenActive(String serialNumber, boolean active) throws TiptoiServiceException {
        // %b renders the flag as true or false, so serial ABC with active false gives
        // pen/ABC/setActive/false; the POST carries no body.
        String service = String.format("pen/%s/setActive/%b", serialNumber, active);
        Response response = restUtil.postForEntity(service, null, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiPenType) response.getResult();    
        } else {
            ErrorType error = response.getError();
            if (error != null) {
                TiptoiServiceException exception = new ExceptionMapper().errorToException(error);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        
        LogFactory.getLog(this.getClass()).error("Request " + service + " responded unsuccessfully");
        return null;
    }
    
    
    public TiptoiPenType getTiptoiPen(String serialNumber) throws TiptoiServiceException {
        String service = String.format("pen/%s", serialNumber);
        Response response = restUtil.getForEntity(service, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiPenType) response.getResult();    
        } else {
            ErrorType error = response.getError();
            if (error != null) {
                TiptoiServiceException exception = new ExceptionMapper().errorToException(error);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        
        LogFactory.getLog(this.getClass()).error("Request " + service + " responded unsuccessfully");
        return null;
    }
    
    public byte[] getTiptoiPenKeyFile(String serialNumber) throws TiptoiServiceException {
        String service = String.format("pen/%s/keyfile", serialNumber);
        // The bytes are returned as RestUtil delivers them, with no Response envelope, so no
        // ExceptionMapper translation or null-on-failure logging happens here.
        return restUtil.getForEntity(service, byte[].class);
    }
    
    
    public TiptoiPenListType getTiptoiPensOwnedByUser(long userId) throws TiptoiServiceException {
        // Defaults to listing only active pens.
        return this.getTiptoiPensOwnedByUser(userId, true);
    }
    
    public TiptoiPenListType getTiptoiPensOwnedByUser(long userId, boolean active) throws TiptoiServiceException {
        // For userId 42 and active true this yields /user/42/pens?active=true; unlike the other
        // paths it begins with a slash and passes the flag as a query parameter.
        String service = String.format("/user/%d/pens?active=%b", userId, active);
        Response response = restUtil.getForEntity(service, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiPenListType) response.getResult();    
        } else {
            ErrorType error = response.getError();
            if (error != null) {
                TiptoiServiceException exception = new ExceptionMapper().errorToException(error);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        
        LogFactory.getLog(this.getClass()).error("Request " + service + " responded unsuccessfully");
        return null;
    }
    
    
    
}
