/*
 * JAXB-bound record of a software release: its version, held as a Version, and separate download
 * locations for Windows and macOS, taken from the fileWin and fileMac elements.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class SoftwareVersion {

  @XmlElement(name = "version")
  private Version version;

  @XmlElement(name = "fileWin")
  private String urlWindows;

  @XmlElement(name = "fileMac")
  private String urlOSX;

  public Version getVersion() {
    return version;
  }

  public void setVersion(Version version) {
    this.version = version;
  }

  public String getUrlWindows() {
    return urlWindows;
  }

  public void setUrlWindows(String urlWindows) {
    this.urlWindows = urlWindows;
  }

  public String getUrlOSX() {
    return urlOSX;
  }

  public void setUrlOSX(String urlOSX) {
    this.urlOSX = urlOSX;
  }


  /**
   * The output labels windowsUrl and osXUrl differ from both the field names and the XML element
   * names.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[version=").append(version);
    sb.append(", windowsUrl=").append(urlWindows);
    sb.append(", osXUrl=").append(urlOSX);
    sb.append("]");
    return sb.toString();
  }

}
