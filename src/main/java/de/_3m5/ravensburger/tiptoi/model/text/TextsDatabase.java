/*
 * Root of a texts XML document. Each repeated text child element becomes one TextElement in the
 * list, in document order.
 */
package de._3m5.ravensburger.tiptoi.model.text;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "texts")
@XmlAccessorType(XmlAccessType.FIELD)
public class TextsDatabase {

	@XmlElement(name = "text")
	private List<TextElement> texts;

	public List<TextElement> getTexts() {
		return texts;
	}
}
