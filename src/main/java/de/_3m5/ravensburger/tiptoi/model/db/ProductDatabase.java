/*
 * Root JAXB model for the product database XML, whose root element is tiptoi. One instance holds
 * the global settings, the firmware collection, the software release, the teaser, and four lists:
 * product categories, products, audio categories and audio products. Each list sits inside its own
 * wrapper element. The getters hand back the stored lists themselves, so edits made through them
 * change this object.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tiptoi")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductDatabase {

  @XmlElement(name = "settings")
  private Settings settings;

  @XmlElement(name = "firmware")
  private FirmwareCollection firmwares;

  @XmlElement(name = "software")
  private SoftwareVersion software;

  @XmlElement(name = "teaser")
  private Teaser teaser;

  /**
   * Both category lists use the item element category. Only the wrapper, productCategories or
   * audioCategories, decides which list an item lands in.
   */
  @XmlElement(name = "category")
  @XmlElementWrapper(name = "productCategories")
  private List<Category> productCategories;

  @XmlElement(name = "product")
  @XmlElementWrapper(name = "products")
  private List<Product> products;

  @XmlElement(name = "category")
  @XmlElementWrapper(name = "audioCategories")
  private List<Category> audioCategories;

  /**
   * Items here share the element name product with the products list, but those under the audios
   * wrapper are bound as AudioProduct.
   */
  @XmlElement(name = "product")
  @XmlElementWrapper(name = "audios")
  private List<AudioProduct> audios;

  // ===========================================================================
  // Getters and Setters
  // ===========================================================================
  public Settings getSettings() {
    return settings;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  public FirmwareCollection getFirmwares() {
    return firmwares;
  }

  public void setFirmwares(FirmwareCollection firmwares) {
    this.firmwares = firmwares;
  }

  public SoftwareVersion getSoftware() {
    return software;
  }

  public void setSoftware(SoftwareVersion software) {
    this.software = software;
  }

  public Teaser getTeaser() {
    return teaser;
  }

  public void setTeaser(Teaser teaser) {
    this.teaser = teaser;
  }

  public List<Category> getProductCategories() {
    return productCategories;
  }

  public void setProductCategories(List<Category> productCategories) {
    this.productCategories = productCategories;
  }

  public List<Product> getProducts() {
    return products;
  }

  public void setProducts(List<Product> products) {
    this.products = products;
  }

  public List<Category> getAudioCategories() {
    return audioCategories;
  }

  public void setAudioCategories(List<Category> audioCategories) {
    this.audioCategories = audioCategories;
  }

  public List<AudioProduct> getAudios() {
    return audios;
  }

  public void setAudios(List<AudioProduct> audios) {
    this.audios = audios;
  }

}
