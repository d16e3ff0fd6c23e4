/*
 * Teaser that JAXB reads from XML through its fields: image, headline, text, button label and link
 * come from child elements, and imageLocalPath is filled in at run time. No setters exist for the
 * XML values, so they change only by unmarshalling.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Teaser {

  @XmlElement(name = "image")
  private String imageUrl;

  /**
   * Not in the XML; null until other code stores the image locally and sets it.
   */
  @XmlTransient
  private String imageLocalPath;

  @XmlElement(name = "headline")
  private String headline;

  @XmlElement(name = "text")
  private String text;

  @XmlElement(name = "buttonLabel")
  private String buttonLabel;

  /**
   * Bound to the element "link"; null when the teaser has none.
   */
  @XmlElement(name = "link")
  private String linkUrl;

  public String getImageUrl() {
    return imageUrl;
  }

  public String getImageLocalPath() {
    return imageLocalPath;
  }

  public void setImageLocalPath(String imageLocalPath) {
    this.imageLocalPath = imageLocalPath;
  }

  public String getHeadline() {
    return headline;
  }

  public String getText() {
    return text;
  }

  public String getButtonLabel() {
    return buttonLabel;
  }

  public String getLinkUrl() {
    return linkUrl;
  }

  /**
   * Leaves out the text and the local image path, so two teasers that differ only in those print
   * the same.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[headline=").append(headline);
    sb.append(", buttonLabel=").append(buttonLabel);
    sb.append(", imageUrl=").append(imageUrl);
    sb.append(", linkUrl=").append(linkUrl);
    sb.append("]");
    return sb.toString();
  }

}
