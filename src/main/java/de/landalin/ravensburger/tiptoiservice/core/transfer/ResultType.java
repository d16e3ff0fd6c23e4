package de.landalin.ravensburger.tiptoiservice.core.transfer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ResultType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ResultType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultType")
@XmlSeeAlso({
    TiptoiPenFileInstanceListType.class,
    DecimalResultType.class,
    StringListResultType.class,
    BooleanResultType.class,
    TiptoiAudioContentLicenseListType.class,
    TiptoiPenListType.class,
    StringResultType.class,
    LongListResultType.class,
    TiptoiAudioContentLicenseType.class,
    TiptoiPenFileInstanceType.class,
    TiptoiPenType.class
})
public class ResultType {


}
