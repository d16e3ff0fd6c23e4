/*
 * JAXB-bound block of global settings: a newsletter link, a teaser image location and a flag for
 * whether the download shop is offered. Its toString lists all three values.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Settings {

  @XmlElement(name = "newsletterLink")
  private String newsletterUrl;

  @XmlElement(name = "teaserImage")
  private String teaserImageUrl;

  /**
   * Primitive boolean, so a missing downloadShop element leaves it false.
   */
  @XmlElement(name = "downloadShop")
  private boolean downloadShopAvailable;

  public String getNewsletterUrl() {
    return newsletterUrl;
  }

  public void setNewsletterUrl(String newsletterUrl) {
    this.newsletterUrl = newsletterUrl;
  }

  public String getTeaserImageUrl() {
    return teaserImageUrl;
  }

  public void setTeaserImageUrl(String teaserImageUrl) {
    this.teaserImageUrl = teaserImageUrl;
  }

  public boolean isDownloadShopAvailable() {
    return downloadShopAvailable;
  }

  public void setDownloadShopAvailable(boolean downloadShopAvailable) {
    this.downloadShopAvailable = downloadShopAvailable;
  }

  /**
   * Labels use the field names, not the XML element names; for example, newsletterUrl stands for
   * the newsletterLink element.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[newsletterUrl=").append(newsletterUrl);
    sb.append(", teaserImageUrl=").append(teaserImageUrl);
    sb.append(", downloadShopAvailable=").append(downloadShopAvailable);
    sb.append("]");
    return sb.toString();
  }

}
