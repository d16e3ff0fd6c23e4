/*
 * Root element languageSettings with a single isoCode child, read and written by JAXB through the
 * field; the code stays null when the element is missing.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "languageSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class LanguageSettings {

  @XmlElement(name = "isoCode")
  private String isoCode;

  public String getIsoCode() {
    return isoCode;
  }

  public void setIsoCode(String isoCode) {
    this.isoCode = isoCode;
  }

}
