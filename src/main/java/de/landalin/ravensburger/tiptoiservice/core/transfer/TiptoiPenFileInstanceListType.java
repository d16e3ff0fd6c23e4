package de.landalin.ravensburger.tiptoiservice.core.transfer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TiptoiPenFileInstanceListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TiptoiPenFileInstanceListType">
 *   &lt;complexContent>
 *     &lt;extension base="ResultType">
 *       &lt;sequence>
 *         &lt;element name="elemts" type="TiptoiPenFileInstanceType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TiptoiPenFileInstanceListType", propOrder = {
    "elemts"
})
public class TiptoiPenFileInstanceListType
    extends ResultType
{

    protected List<TiptoiPenFileInstanceType> elemts;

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
     * {@link TiptoiPenFileInstanceType }
     * 
     * 
     */
    public List<TiptoiPenFileInstanceType> getElemts() {
        if (elemts == null) {
            elemts = new ArrayList<TiptoiPenFileInstanceType>();
        }
        return this.elemts;
    }

}
