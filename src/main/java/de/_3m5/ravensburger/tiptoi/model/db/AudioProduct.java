/*
 * Shop audio product that JAXB reads from XML through its fields; it has no setters for the XML
 * values, so those change only by unmarshalling. The @XmlTransient fields hold run-time state that
 * other code sets afterwards: the local image path, the downloaded or on-pen audio file, the
 * license type and the pen file instances. getState derives the installation state from the local
 * audio file and the pen file instance list alone, so setting those two changes what the product
 * reports.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import de._3m5.ravensburger.tiptoi.model.LocalAudioFile;
import de._3m5.ravensburger.tiptoi.model.db.adapter.ReleaseDateAdapter;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An audio product of the download shop.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class AudioProduct {

  /**
   * The content id of the shop licenses.
   */
  @XmlAttribute(name = "id")
  private String id;

  @XmlElement(name = "name")
  private String name;

  @XmlElement(name = "subtitle")
  private String subtitle;

  @XmlElement(name = "description")
  private String description;

  @XmlElement(name = "series")
  private String series;

  /**
   * Integer, not int, so a missing minAge element stays null instead of 0.
   */
  @XmlElement(name = "minAge")
  private Integer minAge;

  @XmlElement(name = "ageInfo")
  private String ageInfo;

  @XmlElement(name = "author")
  private String author;

  @XmlElement(name = "narrator")
  private String narrator;

  /**
   * Bound to the element "duration" and kept as text, not as a number.
   */
  @XmlElement(name = "duration")
  private String durationInfo;

  /**
   * ReleaseDateAdapter converts between the XML text and Date; the date format is defined in the
   * adapter.
   */
  @XmlElement(name = "releaseDate")
  @XmlJavaTypeAdapter(ReleaseDateAdapter.class)
  private Date releaseDate;

  /**
   * Float, not float, so a missing price stays null, and toString then prints "price=null".
   */
  @XmlElement(name = "price")
  private Float price;

  /**
   * Primitive, so a missing offline element leaves it false.
   */
  @XmlElement(name = "offline")
  private boolean offline;

  @XmlElement(name = "shopLink")
  private String shopLinkUrl;

  @XmlElement(name = "audioSample")
  private String audioSample;

  @XmlElement(name = "image")
  private String imageUrl;

  /**
   * Starts as an empty list, so a product without category elements still has a list; JAXB adds
   * one CategoryReference per category element.
   */
  @XmlElement(name = "category")
  private List<CategoryReference> categories = new ArrayList<>();

  /**
   * Null when the XML has no audioFile element; toString guards against that.
   */
  @XmlElement(name = "audioFile")
  private AudioFile audioFile;

  /**
   * Not in the XML; null until other code sets it.
   */
  @XmlTransient
  private String imageLocalPath;

  /**
   * The downloaded audio file, or the audio file on the tiptoi.
   */
  @XmlTransient
  private LocalAudioFile localAudioFile;

  @XmlTransient
  private TiptoiAudioContentLicenseType tiptoiAudioContentLicenseType;

  /**
   * Final, and the list itself is handed out by its getter, so callers and the setters below share
   * one list.
   */
  @XmlTransient
  private final List<TiptoiPenFileInstanceType> tiptoiPenFileInstanceTypes = new ArrayList<>();

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getDescription() {
    return description;
  }

  public String getSeries() {
    return series;
  }

  public Integer getMinAge() {
    return minAge;
  }

  public String getAgeInfo() {
    return ageInfo;
  }

  public String getAuthor() {
    return author;
  }

  public String getNarrator() {
    return narrator;
  }

  public String getDurationInfo() {
    return durationInfo;
  }

  public Date getReleaseDate() {
    return releaseDate;
  }

  public Float getPrice() {
    return price;
  }

  public boolean isOffline() {
    return offline;
  }

  public String getShopLinkUrl() {
    return shopLinkUrl;
  }

  public String getAudioSample() {
    return audioSample;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public List<CategoryReference> getCategories() {
    return categories;
  }

  public AudioFile getAudioFile() {
    return audioFile;
  }

  public String getImageLocalPath() {
    return imageLocalPath;
  }

  public void setImageLocalPath(String imageLocalPath) {
    this.imageLocalPath = imageLocalPath;
  }

  public LocalAudioFile getLocalAudioFile() {
    return localAudioFile;
  }

  public void setLocalAudioFile(LocalAudioFile localAudioFile) {
    this.localAudioFile = localAudioFile;
  }

  public TiptoiAudioContentLicenseType getTiptoiAudioContentLicenseType() {
    return tiptoiAudioContentLicenseType;
  }

  public void setTiptoiAudioContentLicenseType(TiptoiAudioContentLicenseType tiptoiAudioContentLicenseType) {
    this.tiptoiAudioContentLicenseType = tiptoiAudioContentLicenseType;
  }

  /**
   * Returns the live list, not a copy: elements added or removed through it change what getState
   * reports.
   */
  public List<TiptoiPenFileInstanceType> getTiptoiPenFileInstanceTypes() {
    return tiptoiPenFileInstanceTypes;
  }

  public void addTiptoiPenFileInstanceType(TiptoiPenFileInstanceType tiptoiPenFileInstanceType) {
    tiptoiPenFileInstanceTypes.add(tiptoiPenFileInstanceType);
  }

  /**
   * Replaces the pen file instances by the given one; null removes all.
   *
   * @param tiptoiPenFileInstanceType the only pen file instance, or null
   */
  public void setTiptoiPenFileInstanceType(TiptoiPenFileInstanceType tiptoiPenFileInstanceType) {
    // Clearing first makes this a replace, so instances added earlier no longer count toward
    // DEVICE_INSTALLED.
    tiptoiPenFileInstanceTypes.clear();
    if (tiptoiPenFileInstanceType != null) {
      tiptoiPenFileInstanceTypes.add(tiptoiPenFileInstanceType);
    }
  }

  /**
   * Returns the installation state: {@link ProductState#NOT_INSTALLED} without an audio file,
   * {@link ProductState#DEVICE_INSTALLED} if there is an audio file and the shop knows pen file instances of it,
   * otherwise (downloaded, not yet copied) {@link ProductState#LOCAL_INSTALLED}.
   *
   * @return the installation state
   */
  public ProductState getState() {
    // The local audio file is checked before the pen file instances: with no local file but one
    // pen file instance the state is still NOT_INSTALLED.
    if (localAudioFile == null) {
      return ProductState.NOT_INSTALLED;
    }
    // A local file plus at least one pen file instance gives DEVICE_INSTALLED; with a local file
    // and an empty list the result is LOCAL_INSTALLED.
    if (!tiptoiPenFileInstanceTypes.isEmpty()) {
      return ProductState.DEVICE_INSTALLED;
    }
    return ProductState.LOCAL_INSTALLED;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[id=").append(id);
    sb.append(", name=").append(name);
    sb.append(", offline=").append(offline);
    sb.append(", price=").append(price);
    // audioFile and localAudioFile may be null, so only their paths are printed when they are
    // present.
    sb.append(", audioFile=").append(audioFile == null ? null : audioFile.getPath());
    sb.append(", localAudioFile=").append(localAudioFile == null ? null : localAudioFile.getPath());
    sb.append("]");
    return sb.toString();
  }

  /**
   * The downloadable audio file.
   */
  @XmlType
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class AudioFile {

    @XmlElement(name = "path")
    private String path;

    /**
     * @return the download URL (.zip or .rav)
     */
    public String getPath() {
      return path;
    }

  }

}
