package de.landalin.ravensburger.tiptoiservice.client.util;

import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiserviceCommunicationException;

import de.landalin.ravensburger.tiptoiservice.core.transfer.ErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.Response;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiProxyAuthenticationRequiredException;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.CommonsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * {@link RestUtil} is a simple wrapper for a Spring {@link RestTemplate} with a special configured
 * {@link MarshallingHttpMessageConverter}. The RestTemplate is configured and prepared in the constructor.
 * Moreover, there are some send methods simplifying the sending a marshalled object to a url.
 * 
 * @see Jaxb2Marshaller
 * @see RestTemplate
 * @see MarshallingHttpMessageConverter
 */
@Service("restService")
public class RestUtil {

    private RestTemplate restTemplate;

    private String restUrl;

    private Jaxb2Marshaller jaxb2Marshaller;

    /**
     * Sets the Accept header to every media type that a configured converter can read for the
     * expected response type.
     */
    private class AcceptHeaderRequestCallback
            implements RequestCallback {

        private final Class<?> responseType;


        /**
         * A null responseType means no Accept header is set at all.
         */
        private AcceptHeaderRequestCallback(final Class<?> responseType) {
            super();
            this.responseType = responseType;
        }

        @SuppressWarnings({"unchecked",
                "rawtypes"})
        @Override
        public void doWithRequest(final ClientHttpRequest request) throws IOException {
            if (this.responseType != null) {
                final List<MediaType> allSupportedMediaTypes = new ArrayList<MediaType>();
                // These inner classes are non-static, so they read the converters of the enclosing
                // RestUtil's template.
                for (final HttpMessageConverter<?> messageConverter : getRestTemplate().getMessageConverters()) {
                    if (messageConverter.canRead(this.responseType, null)) {
                        final List<MediaType> supportedMediaTypes = messageConverter.getSupportedMediaTypes();
                        for (MediaType supportedMediaType : supportedMediaTypes) {
                            // The charset parameter is dropped, so for example
                            // "text/plain;charset=ISO-8859-1" is advertised as "text/plain".
                            // Duplicate types are not removed.
                            if (supportedMediaType.getCharSet() != null) {
                                supportedMediaType =
                                        new MediaType(supportedMediaType.getType(), supportedMediaType.getSubtype());
                            }
                            allSupportedMediaTypes.add(supportedMediaType);
                        }
                    }
                }
                if (!allSupportedMediaTypes.isEmpty()) {
                    MediaType.sortBySpecificity(allSupportedMediaTypes);
                    final Log logger = LogFactory.getLog(getClass());
                    if (logger.isDebugEnabled()) {
                        logger.debug("Setting request Accept header to " + allSupportedMediaTypes);
                    }
                    request.getHeaders().setAccept(allSupportedMediaTypes);
                }
            }
        }
    }

    /**
     * Adds writing of the request body to the Accept handling of the superclass, which always runs
     * first.
     */
    private class HttpEntityRequestCallback
            extends AcceptHeaderRequestCallback {

        private final HttpEntity requestEntity;


        private HttpEntityRequestCallback(final Object requestBody) {
            this(requestBody, null);
        }

        @SuppressWarnings({"rawtypes"})
        private HttpEntityRequestCallback(final Object requestBody, final Class<?> responseType) {
            super(responseType);
            // An HttpEntity is used as is, keeping its headers. Any other object is wrapped with
            // no headers, and null becomes EMPTY, which is then sent with length 0.
            if (requestBody instanceof HttpEntity) {
                this.requestEntity = (HttpEntity) requestBody;
            } else if (requestBody != null) {
                this.requestEntity = new HttpEntity(requestBody);
            } else {
                this.requestEntity = HttpEntity.EMPTY;
            }
        }

        @SuppressWarnings({"unchecked",
                "rawtypes"})
        @Override
        public void doWithRequest(final ClientHttpRequest httpRequest) throws IOException {
            super.doWithRequest(httpRequest);
            // With no body, only the entity headers are copied, and Content-Length is forced to 0.
            // HttpHeaders reports -1 when the header is absent, and some servers refuse a bodiless
            // PUT or POST without a length.
            if (!this.requestEntity.hasBody()) {
                HttpHeaders httpHeaders = httpRequest.getHeaders();
                HttpHeaders requestHeaders = this.requestEntity.getHeaders();
                if (!requestHeaders.isEmpty()) {
                    httpHeaders.putAll(requestHeaders);
                }
                if (httpHeaders.getContentLength() == -1) {
                    httpHeaders.setContentLength(0L);
                }
            } else {
                Object requestBody = this.requestEntity.getBody();
                Class requestType = requestBody.getClass();
                HttpHeaders requestHeaders = this.requestEntity.getHeaders();
                MediaType requestContentType = requestHeaders.getContentType();
                // The first converter that can write the body wins. The order is fixed in the
                // constructor as bytes, JAXB, then string, so reordering that list changes how
                // bodies are serialised. Entity headers are copied only after a converter is
                // found.
                for (HttpMessageConverter messageConverter : getRestTemplate().getMessageConverters()) {
                    if (messageConverter.canWrite(requestType, requestContentType)) {
                        if (!requestHeaders.isEmpty()) {
                            httpRequest.getHeaders().putAll(requestHeaders);
                        }
                        Log logger = LogFactory.getLog(getClass());
                        if (logger.isDebugEnabled()) {
                            if (requestContentType != null) {
                                logger.debug("Writing [" + requestBody + "] as \"" + requestContentType
                                        + "\" using [" + messageConverter + "]");
                            } else {
                                logger.debug("Writing [" + requestBody + "] using [" + messageConverter + "]");
                            }
                        }
                        messageConverter.write(requestBody, requestContentType, httpRequest);
                        return;
                    }
                }
                String message = "Could not write request: no suitable HttpMessageConverter found for request type ["
                        + requestType.getName() + "]";
                if (requestContentType != null) {
                    message += " and content type [" + requestContentType + "]";
                }
                // In putForEntity this is not an HttpStatusCodeException, so it ends up wrapped as
                // TiptoiserviceCommunicationException.
                throw new RestClientException(message);
            }
        }
    }

    /**
     * Unbounded: one entry per distinct service string passed in.
     */
    private final Map<String, String> urls = new ConcurrentHashMap<String, String>();

    private ExceptionMapper exceptionMapper;


    /**
     * Default constructor. It configures the RestTemplate and its MessageConverters:
     * one for byte data, one JAXB marshalling converter and one for strings.
     * A proxy is configured if a proxy host is given.
     * If the proxy user and proxy password are not blank they will also be set as proxy credentials.
     */
    public RestUtil(final String restUrl, final String username, final String password, final String proxyHost,
            final int proxyPort, final String proxyUser, final String proxyPass) {

        this.restUrl = restUrl;

        this.jaxb2Marshaller = new Jaxb2Marshaller();
        // Response and ErrorType are unmarshalled through the JAXB context of this package, so
        // error bodies must use types from it.
        this.jaxb2Marshaller.setContextPath("de.landalin.ravensburger.tiptoiservice.core.transfer");

        MarshallingHttpMessageConverter messageConverter = new MarshallingHttpMessageConverter();
        messageConverter.setMarshaller(this.jaxb2Marshaller);
        messageConverter.setUnmarshaller(this.jaxb2Marshaller);

        // this will configure byte processing
        ByteArrayHttpMessageConverter byteArrayMessageConverter = new ByteArrayHttpMessageConverter();
        StringHttpMessageConverter stringMessageConverter = new StringHttpMessageConverter();

        final List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
        messageConverters.add(byteArrayMessageConverter);
        messageConverters.add(messageConverter);
        messageConverters.add(stringMessageConverter);

        // basic auth credentials, sent preemptively
        HttpClient httpClient = new HttpClient();
        // The same user and password are offered for any host, port and realm.
        httpClient.getState().setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));

        // Credentials are sent with the first request instead of waiting for a 401 challenge,
        // which saves a round trip per call.
        httpClient.getParams().setBooleanParameter("http.authentication.preemptive", true);

        // configure proxy access
        if (StringUtils.isNotBlank(proxyHost)) {
            // The proxy is used only with a non-blank host, and proxyPort is taken as given.
            httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);
        }
        // Proxy credentials are set only when both values are non-blank. Otherwise a proxy asking
        // for them yields 407.
        if (StringUtils.isNotBlank(proxyUser) && StringUtils.isNotBlank(proxyPass)) {
            httpClient.getState().setProxyCredentials(
                    AuthScope.ANY, new UsernamePasswordCredentials(proxyUser, proxyPass));
        }
        CommonsClientHttpRequestFactory commonsClientHttpRequestFactory = new CommonsClientHttpRequestFactory(
                httpClient) {

            @Override
            protected void postProcessCommonsHttpMethod(final HttpMethodBase httpMethod) {
                super.postProcessCommonsHttpMethod(httpMethod);
                // Without this, HttpClient would not answer authentication challenges for the
                // methods this factory creates.
                httpMethod.setDoAuthentication(true);
            }
        };

        this.restTemplate = new RestTemplate(commonsClientHttpRequestFactory);

        // This replaces the template's default converters entirely. Only these three can read or
        // write, in this order.
        this.restTemplate.setMessageConverters(messageConverters);
    }

    /**
     * {@link RestUtil#exceptionMapper} getter.
     * 
     * @return {@link ExceptionMapper}
     */
    public ExceptionMapper getExceptionMapper() {
        // Created on first use when none was set.
        if (this.exceptionMapper == null) {
            this.exceptionMapper = new ExceptionMapper();
        }
        return this.exceptionMapper;
    }

    /**
     * Runs a get request with {@link RestTemplate} and parses the result to an object of type V.
     * 
     * @param service the service path relative to the REST base url
     * @param clazz the type of the object to return which should be contained in the response
     * @return the body of type V of the response of the request to the given service
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public <V> V getForEntity(final String service, final Class<V> clazz) throws TiptoiServiceException {
        try {
            ResponseEntity<V> response = this.restTemplate.getForEntity(buildRestUrl(service), clazz);
            // This can be null when the response has no body.
            return response.getBody();
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            // Only this method maps 407 to its own exception. The body of a proxy reply is usually
            // not a Response document, so it is passed through instead of unmarshalled.
            if (HttpStatus.PROXY_AUTHENTICATION_REQUIRED.equals(e.getStatusCode())) {
                throw new TiptoiProxyAuthenticationRequiredException("Proxy Authentication required",
                        responseBodyAsString);
            } else {
                // A body that is not a marshalled Response raises
                // TiptoiserviceCommunicationException from here. It propagates as is, because the
                // sibling catch below does not catch exceptions thrown inside this catch.
                ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
                throw getExceptionMapper().errorToException(errorType);
            }
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * Runs a get request with {@link RestTemplate} and parses the result to an object of type V.
     * 
     * @param service the service path relative to the REST base url
     * @param clazz the type of the object to return which should be contained in the response
     * @return {@link ResponseEntity} of type V with the response of the request to the given service
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public <V> ResponseEntity<V> getForResponseEntity(final String service, final Class<V> clazz)
            throws TiptoiServiceException {
        try {
            // Unlike getForEntity, a 407 here goes through the error-body unmarshalling.
            return this.restTemplate.getForEntity(buildRestUrl(service), clazz);
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * PUT data to a url.
     * 
     * @param service the service path relative to the REST base url
     * @param request the data to send
     * @param urlVariables the optional variables to expand tokens within the url
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public void put(final String service, final Object request, final Object... urlVariables)
            throws TiptoiServiceException {
        try {
            // The cache key is the unexpanded service string, so {tokens} are expanded by
            // RestTemplate from urlVariables on every call and never stored.
            this.restTemplate.put(buildRestUrl(service), request, urlVariables);
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * POST an object and get the response as specific type.
     * 
     * @param service the service path relative to the REST base url
     * @param object the data to send
     * @param clazz the type of the object to return which should be contained in the response
     * @return the body of type V of the response
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public <V> V postForEntity(final String service, final Object object, final Class<V> clazz)
            throws TiptoiServiceException {
        try {
            ResponseEntity<V> response = this.restTemplate.postForEntity(buildRestUrl(service), object, clazz);
            return response.getBody();
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * PUT an object and get the response as specific type.
     * 
     * @param service the service path relative to the REST base url
     * @param object the data to send
     * @param clazz the type of the object to return which should be contained in the response
     * @return the response of type V
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public <V> V putForEntity(final String service, final Object object, final Class<V> clazz)
            throws TiptoiServiceException {
        try {
            // RestTemplate.put returns nothing, so execute is used with this callback, which
            // writes the body and sets Accept from converters able to read clazz, and with an
            // extractor that reads the reply into clazz.
            RequestCallback requestCallback = new HttpEntityRequestCallback(object, clazz);
            HttpMessageConverterExtractor<V> responseExtractor = new HttpMessageConverterExtractor<V>(clazz,
                    getRestTemplate().getMessageConverters());
            return getRestTemplate().execute(buildRestUrl(service), HttpMethod.PUT, requestCallback, responseExtractor);
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * POST an object and get the location of the created resource.
     * 
     * @param service the service path relative to the REST base url
     * @param object the data to send
     * @return {@link URI} the location of the created resource
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public URI postForLocation(final String service, final Object object) throws TiptoiServiceException {
        try {
            return this.restTemplate.postForLocation(buildRestUrl(service), object);
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * DELETE the resource at a url.
     * 
     * @param service the service path relative to the REST base url
     * @param urlVariables the optional variables to expand tokens within the url
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public void delete(final String service, final Object... urlVariables) throws TiptoiServiceException {
        try {
            this.restTemplate.delete(buildRestUrl(service), urlVariables);
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * POST an empty request to a url, ignoring the response body.
     * 
     * @param service the service path relative to the REST base url
     * @throws TiptoiServiceException if exception occurs while preparing URL, {@link HttpMessageConverter} or
     *             processing request/response
     */
    public void post(final String service) throws TiptoiServiceException {
        try {
            // The empty callback sends no body and adds no headers. Returning null means the
            // response body is never read, so only the status can make this call fail.
            this.restTemplate.execute(buildRestUrl(service), HttpMethod.POST, new RequestCallback() {

                @Override
                public void doWithRequest(ClientHttpRequest request) throws IOException {
                }
            }, new ResponseExtractor<Object>() {

                @Override
                public Object extractData(ClientHttpResponse response) throws IOException {
                    return null;
                }
            });
        } catch (HttpStatusCodeException e) {
            String responseBodyAsString = e.getResponseBodyAsString();
            ErrorType errorType = unmarshallErrorMessage(responseBodyAsString);
            throw getExceptionMapper().errorToException(errorType);
        } catch (Exception e) {
            LogFactory.getLog(getClass()).error(e.getMessage(), e);
            throw new TiptoiserviceCommunicationException("error executing request to "
                    + buildRestUrl(service) + ": " + e.getMessage(), e);
        }
    }

    /**
     * Unmarshalls an rest request response body into an {@link ErrorType}.
     * 
     * @param responseBody the response body
     * @return {@link ErrorType} an object containing information about the error
     * @throws TiptoiserviceCommunicationException if the body content can not be unmarshalled
     */
    private ErrorType unmarshallErrorMessage(final String responseBody) throws TiptoiserviceCommunicationException {
        try {
            // A null body makes StringReader throw NullPointerException, which the generic catch
            // below wraps.
            StreamSource streamSource = new StreamSource(new StringReader(responseBody));
            // A document whose root maps to another type fails this cast. That ClassCastException
            // is wrapped without logging the body.
            Response response = (Response) this.jaxb2Marshaller.unmarshal(streamSource);
            return response.getError();
        } catch (XmlMappingException e) {
            // The raw body is logged here because it is the only clue to what the server actually
            // returned.
            LogFactory.getLog(getClass()).error("Unable to unmarshall content: \n" + responseBody, e);
            throw new TiptoiserviceCommunicationException("Unable to unmarshall content", e);
        } catch (Exception e) {
            throw new TiptoiserviceCommunicationException("Unable to unmarshall content", e);
        }
    }

    /**
     * Creates a REST url for a service.
     * 
     * @param service the service to perform
     * @return String the URL to perform the request
     */
    private String buildRestUrl(final String service) {
        if (!this.urls.containsKey(service)) {
            StringBuilder result = new StringBuilder();
            result.append(this.restUrl);
            if (!this.restUrl.endsWith("/")) {
                result.append("/");
            }
            result.append(service.startsWith("/") ? service.substring(1) : service);
            this.urls.put(service, result.toString());
        }
        return this.urls.get(service);
    }

    private RestTemplate getRestTemplate() {
        return this.restTemplate;
    }
}
