/*
 * Maps one XML element to a key/label pair. The required key attribute becomes key and the
 * element's text content becomes label, both read through getters only.
 */
package de._3m5.ravensburger.tiptoi.model.text;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class NationElement {

	@XmlAttribute(name = "key", required = true)
	private String key;

	@XmlValue
	private String label;

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
