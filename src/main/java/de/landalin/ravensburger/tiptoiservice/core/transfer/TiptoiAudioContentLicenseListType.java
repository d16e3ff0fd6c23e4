package de.landalin.ravensburger.tiptoiservice.core.transfer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TiptoiAudioContentLicenseListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TiptoiAudioContentLicenseListType">
 *   &lt;complexContent>
 *     &lt;extension base="ResultType">
 *       &lt;sequence>
 *         &lt;element name="elemts" type="TiptoiAudioContentLicenseType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TiptoiAudioContentLicenseListType", propOrder = {
    "elemts"
})
public class TiptoiAudioContentLicenseListType
    extends ResultType
{

    protected List<TiptoiAudioContentLicenseType> elemts;

    /**
     * Gets the value of the elemts property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the elemts property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getElemts().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TiptoiAudioContentLicenseType }
     * 
     * 
     */
    public List<TiptoiAudioContentLicenseType> getElemts() {
        if (elemts == null) {
            elemts = new ArrayList<TiptoiAudioContentLicenseType>();
        }
        return this.elemts;
    }

}
