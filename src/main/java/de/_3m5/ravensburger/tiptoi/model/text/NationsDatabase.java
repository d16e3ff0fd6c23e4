/*
 * Root type for a nations XML document. With field access, JAXB binds each repeated nation child
 * straight into the list, without going through the getter and setter.
 */
package de._3m5.ravensburger.tiptoi.model.text;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "nations")
@XmlAccessorType(XmlAccessType.FIELD)
public class NationsDatabase {

	@XmlElement(name = "nation")
	private List<NationElement> nations;

	public List<NationElement> getNations() {
		return nations;
	}

	public void setNations(List<NationElement> nations) {
		this.nations = nations;
	}
}
