/*
 * Wraps the REST calls for audio content licenses. Each method builds a service path, plus a
 * request object from the lazily created ObjectFactory for create and update, and sends it through
 * the RestUtil configured at construction. It then unwraps the Response: on success the result is
 * cast to the expected transfer type. On failure an attached ErrorType is mapped to a
 * TiptoiServiceException and thrown; otherwise the failure is logged and null is returned. The
 * shorter constructors read credentials and proxy settings from static services once, so those
 * must be set before construction.
 */
package de.landalin.ravensburger.tiptoiservice.client.service;

import de.landalin.ravensburger.tiptoiservice.client.util.ExceptionMapper;
import de.landalin.ravensburger.tiptoiservice.client.util.RestUtil;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ObjectFactory;
import de.landalin.ravensburger.tiptoiservice.core.transfer.Response;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicense;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseListType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import org.apache.commons.logging.LogFactory;

public class TiptoiAudioContentLicenseClientService {
    
    /**
     * Built once by the full constructor from the URL, credentials and proxy settings; every
     * request goes through it.
     */
    private RestUtil restUtil;
    private String restUrl;
    
    /**
     * Created on first use by getObjectFactory; only the create and update methods need it.
     */
    private ObjectFactory objectFactory;
    
    /**
     * Credentials are read here, once. A later TiptoiAuthenticationService.setCredentials call
     * does not reach an existing instance, and without an earlier call the placeholder strings
     * from that class are used.
     */
    public TiptoiAudioContentLicenseClientService(String restUrl) {
        this(
            restUrl,
            TiptoiAuthenticationService.getUsername(),
            TiptoiAuthenticationService.getPassword()
        );
    }
    
    /**
     * Proxy host, port, user and password are taken from TiptoiProxyService at this moment and
     * fixed for the instance's lifetime.
     */
    public TiptoiAudioContentLicenseClientService(String restUrl, String username, String password) {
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
    
    public TiptoiAudioContentLicenseClientService(String restUrl, String username, String password, String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
        this.restUrl = restUrl;
        this.restUtil = new RestUtil(restUrl, username, password, proxyHost, proxyPort, proxyUser, proxyPass);
    }
    
    public String getRestUrl() {
        return this.restUrl;
    }
    
    private ObjectFactory getObjectFactory() {
        if (objectFactory == null) {
            objectFactory = new ObjectFactory();
        }
        
        return objectFactory;
    }

    public TiptoiAudioContentLicenseType createAudioContentLicense(int contentId, long crmUserId, String penSerialNumber) throws TiptoiServiceException {
        TiptoiAudioContentLicense request = getObjectFactory().createTiptoiAudioContentLicense();
        request.setContentId(contentId);
        request.setCrmUserId(crmUserId);
        request.setTiptoiPenSerialNumber(penSerialNumber);
        
        // PUT goes to the bare collection path; unlike the update request, no id is set on the
        // body.
        String service = "audioContentLicense";
        Response response = restUtil.putForEntity(service, request, Response.class);
        
        if (response.isSuccess()) {
            // The cast requires the result to be a TiptoiAudioContentLicenseType; any other
            // payload throws ClassCastException here.
            return (TiptoiAudioContentLicenseType) response.getResult();    
        } else {
            ErrorType error = response.getError();
            // If no error is attached, or the mapper returns null for it, control falls through to
            // the log line, and the method returns null instead of throwing.
            if (error != null) {
                TiptoiServiceException exception = new ExceptionMapper().errorToException(error);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        
        // Reached only for a failed response without a mappable error, so callers must be ready
        // for a null result.
        LogFactory.getLog(this.getClass()).error("Request " + service + " responded unsuccessfully");
        return null;
    }
    
    public TiptoiAudioContentLicenseType updateAudioContentLicense(long licenseId, int contentId, long crmUserId, String penSerialNumber) throws TiptoiServiceException {
        TiptoiAudioContentLicense request = getObjectFactory().createTiptoiAudioContentLicense();
        request.setId(licenseId);
        request.setContentId(contentId);
        request.setCrmUserId(crmUserId);
        request.setTiptoiPenSerialNumber(penSerialNumber);
        
        // The id goes into both the path and the body. For example, licenseId 42 posts to
        // audioContentLicense/42.
        String service = String.format("audioContentLicense/%d", licenseId);
        Response response = restUtil.postForEntity(service, request, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiAudioContentLicenseType) response.getResult();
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
    
    /**
     * Unlike the other methods, no Response is inspected; whether a failed delete surfaces depends
     * entirely on RestUtil.delete.
     */
    public void deleteAudioContentLicense(long licenseId) throws TiptoiServiceException {
        String service = String.format("audioContentLicense/%d", licenseId);
        restUtil.delete(service);
    }
    
    
    public TiptoiAudioContentLicenseType getAudioContentLicense(long licenseId) throws TiptoiServiceException {
        String service = String.format("audioContentLicense/%d", licenseId);
        Response response = restUtil.getForEntity(service, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiAudioContentLicenseType) response.getResult();    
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
    
    public TiptoiAudioContentLicenseListType getAudioContentLicensesOfUser(long crmUserId) throws TiptoiServiceException {
        // Passes false, so the list is not restricted to unassigned licenses.
        return this.getAudioContentLicensesOfUser(crmUserId, false);
    }
    
    public TiptoiAudioContentLicenseListType getAudioContentLicensesOfUser(long crmUserId, boolean onlyUnassigned) throws TiptoiServiceException {
        // The %b placeholder renders the flag as true or false. For example, user 7 with the flag
        // set gives user/7/audioContentLicenses?onlyUnasigned=true.
        String service = String.format("user/%d/audioContentLicenses?onlyUnasigned=%b", crmUserId, onlyUnassigned);
        Response response = restUtil.getForEntity(service, Response.class);
        
        if (response.isSuccess()) {
            // On success the result must be a list type; the single-license cast used by the other
            // getters would not apply here.
            return (TiptoiAudioContentLicenseListType) response.getResult();    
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
    
    public TiptoiAudioContentLicenseListType getAudioContentLicensesOnPen(String penSerialNumber) throws TiptoiServiceException {
        // The serial number is inserted by String.format without any encoding. For example, ABC123
        // yields pen/ABC123/audioContentLicenses.
        String service = String.format("pen/%s/audioContentLicenses", penSerialNumber);
        Response response = restUtil.getForEntity(service, Response.class);
        
        if (response.isSuccess()) {
            return (TiptoiAudioContentLicenseListType) response.getResult();    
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
