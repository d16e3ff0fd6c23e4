package de.landalin.ravensburger.tiptoiservice.core.transfer;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content class
 * in the de.landalin.ravensburger.tiptoiservice.core.transfer package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: de.landalin.ravensburger.tiptoiservice.core.transfer
     * 
     */
    public ObjectFactory() {
        super();
    }

    /**
     * Create an instance of {@link ErrorType }
     * 
     */
    public ErrorType createErrorType() {
        return new ErrorType();
    }

    /**
     * Create an instance of {@link StringListResultType }
     * 
     */
    public StringListResultType createStringListResultType() {
        return new StringListResultType();
    }

    /**
     * Create an instance of {@link TiptoiPen }
     * 
     */
    public TiptoiPen createTiptoiPen() {
        return new TiptoiPen();
    }

    /**
     * Create an instance of {@link Response }
     * 
     */
    public Response createResponse() {
        return new Response();
    }

    /**
     * Create an instance of {@link NotFoundErrorType }
     * 
     */
    public NotFoundErrorType createNotFoundErrorType() {
        return new NotFoundErrorType();
    }

    /**
     * Create an instance of {@link TiptoiPenListType }
     * 
     */
    public TiptoiPenListType createTiptoiPenListType() {
        return new TiptoiPenListType();
    }

    /**
     * Create an instance of {@link AuthenticationErrorType }
     * 
     */
    public AuthenticationErrorType createAuthenticationErrorType() {
        return new AuthenticationErrorType();
    }

    /**
     * Create an instance of {@link TiptoiPenType }
     * 
     */
    public TiptoiPenType createTiptoiPenType() {
        return new TiptoiPenType();
    }

    /**
     * Create an instance of {@link DuplicatePenErrorType }
     * 
     */
    public DuplicatePenErrorType createDuplicatePenErrorType() {
        return new DuplicatePenErrorType();
    }

    /**
     * Create an instance of {@link DifferentTiptoiPenOwnerErrorType }
     * 
     */
    public DifferentTiptoiPenOwnerErrorType createDifferentTiptoiPenOwnerErrorType() {
        return new DifferentTiptoiPenOwnerErrorType();
    }

    /**
     * Create an instance of {@link TiptoiPenFileInstance }
     * 
     */
    public TiptoiPenFileInstance createTiptoiPenFileInstance() {
        return new TiptoiPenFileInstance();
    }

    /**
     * Create an instance of {@link TiptoiAudioContentLicenseType }
     * 
     */
    public TiptoiAudioContentLicenseType createTiptoiAudioContentLicenseType() {
        return new TiptoiAudioContentLicenseType();
    }

    /**
     * Create an instance of {@link StringResultType }
     * 
     */
    public StringResultType createStringResultType() {
        return new StringResultType();
    }

    /**
     * Create an instance of {@link TiptoiAudioContentLicense }
     * 
     */
    public TiptoiAudioContentLicense createTiptoiAudioContentLicense() {
        return new TiptoiAudioContentLicense();
    }

    /**
     * Create an instance of {@link TiptoiPenFileInstanceListType }
     * 
     */
    public TiptoiPenFileInstanceListType createTiptoiPenFileInstanceListType() {
        return new TiptoiPenFileInstanceListType();
    }

    /**
     * Create an instance of {@link BooleanResultType }
     * 
     */
    public BooleanResultType createBooleanResultType() {
        return new BooleanResultType();
    }

    /**
     * Create an instance of {@link DecimalResultType }
     * 
     */
    public DecimalResultType createDecimalResultType() {
        return new DecimalResultType();
    }

    /**
     * Create an instance of {@link TiptoiAudioContentLicenseListType }
     * 
     */
    public TiptoiAudioContentLicenseListType createTiptoiAudioContentLicenseListType() {
        return new TiptoiAudioContentLicenseListType();
    }

    /**
     * Create an instance of {@link ResultType }
     * 
     */
    public ResultType createResultType() {
        return new ResultType();
    }

    /**
     * Create an instance of {@link LongListResultType }
     * 
     */
    public LongListResultType createLongListResultType() {
        return new LongListResultType();
    }

    /**
     * Create an instance of {@link InvalidSerialNumberErrorType }
     * 
     */
    public InvalidSerialNumberErrorType createInvalidSerialNumberErrorType() {
        return new InvalidSerialNumberErrorType();
    }

    /**
     * Create an instance of {@link TiptoiPenFileInstanceType }
     * 
     */
    public TiptoiPenFileInstanceType createTiptoiPenFileInstanceType() {
        return new TiptoiPenFileInstanceType();
    }

}
