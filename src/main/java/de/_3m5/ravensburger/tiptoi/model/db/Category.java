/*
 * Product or audio category that JAXB reads from XML through its fields. Its id is the XmlID that
 * CategoryReference elements point to, so ids must be unique across the whole document. The audio
 * and book flags say which kind of product a category groups, and imageLocalPath is run-time state
 * that other code fills in after unmarshalling.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Category {

  /**
   * Referenced by {@link CategoryReference}; unique across product and audio categories.
   */
  @XmlAttribute(name = "id")
  @XmlID
  private String id;

  @XmlElement(name = "name")
  private String name;

  @XmlElement(name = "image")
  private String imageUrl;

  /**
   * Not in the XML; null until set after the image has been stored locally.
   */
  @XmlTransient
  private String imageLocalPath;

  /**
   * Missing elements leave both flags false; nothing here stops both from being true at once.
   */
  @XmlElement(name = "audio")
  private boolean audioCategory;

  @XmlElement(name = "book")
  private boolean bookCategory;

  public String getName() {
    return name;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getImageLocalPath() {
    return imageLocalPath;
  }

  public void setImageLocalPath(String imageLocalPath) {
    this.imageLocalPath = imageLocalPath;
  }

  public boolean isAudioCategory() {
    return audioCategory;
  }

  public boolean isBookCategory() {
    return bookCategory;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[id=").append(id);
    sb.append(", name=").append(name);
    sb.append(", audioCategory=").append(audioCategory);
    sb.append(", bookCategory=").append(bookCategory);
    sb.append(", imageUrl=").append(imageUrl);
    sb.append("]");
    return sb.toString();
  }

}
