/*
 * Links to one Category for JAXB binding: the category is written as its XML ID in the element
 * text and turned back into the object when unmarshalling, and a "display" attribute marks it as
 * the main category.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryReference {

  @XmlIDREF
  @XmlValue
  private Category category;

  /**
   * Maps to the "display" attribute; when the attribute is absent the primitive field stays false.
   */
  @XmlAttribute(name = "display")
  private boolean mainCategory;

  public Category getCategory() {
    return category;
  }

  public void setCategory(Category category) {
    this.category = category;
  }

  public boolean isMainCategory() {
    return mainCategory;
  }

  public void setMainCategory(boolean mainCategory) {
    this.mainCategory = mainCategory;
  }

}
