package de.landalin.ravensburger.tiptoiservice.core.transfer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TiptoiPenListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TiptoiPenListType">
 *   &lt;complexContent>
 *     &lt;extension base="ResultType">
 *       &lt;sequence>
 *         &lt;element name="pens" type="TiptoiPenType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TiptoiPenListType", propOrder = {
    "pens"
})
public class TiptoiPenListType
    extends ResultType
{

    protected List<TiptoiPenType> pens;

    /**
     * Gets the value of the pens property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pens property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPens().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TiptoiPenType }
     * 
     * 
     */
    public List<TiptoiPenType> getPens() {
        if (pens == null) {
            pens = new ArrayList<TiptoiPenType>();
        }
        return this.pens;
    }

}
