package de.landalin.ravensburger.tiptoiservice.client.service;

import de.landalin.ravensburger.tiptoiservice.client.util.ExceptionMapper;
import de.landalin.ravensburger.tiptoiservice.client.util.RestUtil;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ObjectFactory;
import de.landalin.ravensburger.tiptoiservice.core.transfer.Response;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstance;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceListType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import org.apache.commons.logging.LogFactory;

/**
 * Client for pen file instance calls on the rest service. Lookups and creates return the typed
 * result on success. When the response carries a mappable error they throw the mapped
 * TiptoiServiceException; otherwise they log and return null, so callers must handle null.
 */
public class TiptoiPenFileInstanceClientService {
	/*
	 * The service url of the rest service.
	 */
	private String restUrl = null;

	/**
	 * Utility class for rest calls.
	 */
	private RestUtil restUtil = null;
	
	private ObjectFactory objectFactory;
	
	/**
	 * Creates a new instance of TiptoiPenFileInstanceClientService with default authentication.
	 * 
	 * @param restUrl the url to the rest service.
	 */
	public TiptoiPenFileInstanceClientService(String restUrl) {
		// Credentials are read from TiptoiAuthenticationService once, at construction, and are
		// fixed for this instance from then on.
		this(restUrl, TiptoiAuthenticationService.getUsername(), TiptoiAuthenticationService.getPassword());
	}
	
	/**
	 * Creates a new instance of TiptoiPenFileInstanceClientService.
	 *  
	 * @param restUrl the url to the rest service.
	 * @param authUser the username to authenticate the rest service.
	 * @param authPass the password to authenticate the rest service.
	 */
	public TiptoiPenFileInstanceClientService(String restUrl, String authUser, String authPass) {
		// Proxy settings are likewise taken from TiptoiProxyService once, at construction time.
		this(restUrl, authUser, authPass, TiptoiProxyService.getProxyHost(), TiptoiProxyService.getProxyPort(), TiptoiProxyService.getProxyUser(), TiptoiProxyService.getProxyPass());
	}
	
	public TiptoiPenFileInstanceClientService(String restUrl, String authUser, String authPass, String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
		this.restUrl = restUrl;
		this.restUtil = new RestUtil(restUrl, authUser, authPass, proxyHost, proxyPort, proxyUser, proxyPass);
	}
	
	/**
	 * Returns the configured rest url.
	 * 
	 * @return the restUrl
	 */
	public String getRestUrl() {
		return restUrl;
	}
	
	/**
	 * Created on first use and then reused for every request of this instance.
	 */
	private ObjectFactory getObjectFactory() {
		if (objectFactory == null) {
			objectFactory = new ObjectFactory();
		}
		return objectFactory;
	}
	
	/**
	 * Creates a new TiptoiPenFileInstance.
	 * 
	 * @param fileName the filename of the instance.
	 * @param penSerialNumber the serial number of the tiptoi pen for the instance.
	 * @return the generated instance.
	 * @throws TiptoiServiceException if an error occurs.
	 */
	public TiptoiPenFileInstanceType createPenFileInstance(String fileName, String penSerialNumber) throws TiptoiServiceException {
		TiptoiPenFileInstance request = getObjectFactory().createTiptoiPenFileInstance();
		request.setFilename(fileName);
		request.setTiptoiPenSerialNumber(penSerialNumber);
		
		String service = "penFileInstance";
		// Creation is sent as a PUT to the collection path, not as a POST.
		Response response = restUtil.putForEntity(service, request, Response.class);
		
		if(response.isSuccess()) {
			// The cast assumes the result is a single instance; any other result type throws
			// ClassCastException.
			return (TiptoiPenFileInstanceType) response.getResult();
		} else {
			ErrorType error = response.getError();
			
			if(error != null) {
				TiptoiServiceException e = new ExceptionMapper().errorToException(error);
				
				if(e != null) {
					throw e;
				}
			}
			
			// Reached when the response has no error or its error maps to no exception.
			LogFactory.getLog(getClass()).error("Request " + service + " responded unsuccessfully");
			return null;
		}
	}
	
	/**
	 * Deletes the defined TiptoiPenFileInstance.
	 * 
	 * @param fileId the id of the instance to delete.
	 * @throws TiptoiServiceException if an error occurs.
	 */
	public void deletePenFileInstance(long fileId) throws TiptoiServiceException {
		// For example fileId 42 gives "penFileInstance/42". No response is inspected here, so
		// failures surface only through restUtil.delete.
		String service = String.format("penFileInstance/%d", fileId);
		restUtil.delete(service);
	}

	/**
	 * Details to the defined TiptoiPenFileInstance.
	 * 
	 * @param fileId the id of the instance.
	 * @return details of the defined instance.
	 * @throws TiptoiServiceException if an error occurs.
	 */
	public TiptoiPenFileInstanceType getPenFileInstance(long fileId) throws TiptoiServiceException {
		String service = String.format("penFileInstance/%d", fileId);
		Response response = restUtil.getForEntity(service, Response.class);
		
		if(response.isSuccess()) {
			return (TiptoiPenFileInstanceType) response.getResult();
		} else {
			ErrorType error = response.getError();
			
			if(error != null) {
				TiptoiServiceException e = new ExceptionMapper().errorToException(error);
				
				if(e != null) {
					throw e;
				}
			}
			
			LogFactory.getLog(getClass()).error("Request " + service + " responded unsuccessfully");
			return null;
		}		
	}

	/**
	 * Returns a list of all TiptoiPenFileInstances of the defined tiptoi pen.
	 * 
	 * @param penSerialNumber the serialNumber of the pen.
	 * @return a list of pen file instances.
	 * @throws TiptoiServiceException if an error occurs.
	 */
	public TiptoiPenFileInstanceListType getTiptoiPenFileInstances(String penSerialNumber) throws TiptoiServiceException {
		// The serial number is inserted as is, so a null gives "pen/null/penFileInstances".
		String service = String.format("pen/%s/penFileInstances", penSerialNumber);
		Response response = restUtil.getForEntity(service, Response.class);
		
		if(response.isSuccess()) {
			return (TiptoiPenFileInstanceListType) response.getResult();
		} else {
			ErrorType error = response.getError();
			
			if(error != null) {
				TiptoiServiceException e = new ExceptionMapper().errorToException(error);
				
				if(e != null) {
					throw e;
				}
			}

			LogFactory.getLog(getClass()).error("Request " + service + " responded unsuccessfully");
			return null;
		}
	}
}
