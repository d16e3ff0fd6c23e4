package de._3m5.ravensburger.tiptoi.model.db;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

/**
 * A tiptoi product (book, game, ...) with its game file.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Product {

  @XmlElement(name = "name")
  private String name;

  @XmlElement(name = "subtitle")
  private String subtitle;

  @XmlElement(name = "description")
  private String description;

  @XmlElement(name = "series")
  private String series;

  @XmlElement(name = "minAge")
  private Integer minAge;

  @XmlElement(name = "ageInfo")
  private String ageInfo;

  @XmlElement(name = "playersInfo")
  private String playersInfo;

  @XmlElement(name = "image")
  private String imageUrl;

  @XmlElement(name = "pawnsImage")
  private String pawnsImageUrl;

  @XmlElement(name = "category")
  private List<CategoryReference> categories = new ArrayList<>();

  @XmlElement(name = "gameFile")
  private GameFile onlineGameFile;

  @XmlTransient
  private String imageLocalPath;

  @XmlTransient
  private String pawnsImageLocalPath;

  /**
   * The game file on the PC.
   */
  @XmlTransient
  private LocalGameFile localGameFile;

  /**
   * The game file on the connected tiptoi.
   */
  @XmlTransient
  private LocalGameFile tiptoiGameFile;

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

  /**
   * @return the players info, an empty string if there is none
   */
  public String getPlayersInfo() {
    return StringUtils.defaultString(playersInfo);
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getPawnsImageUrl() {
    return pawnsImageUrl;
  }

  public List<CategoryReference> getCategories() {
    return categories;
  }

  public GameFile getOnlineGameFile() {
    return onlineGameFile;
  }

  public String getImageLocalPath() {
    return imageLocalPath;
  }

  public void setImageLocalPath(String imageLocalPath) {
    this.imageLocalPath = imageLocalPath;
  }

  public String getPawnsImageLocalPath() {
    return pawnsImageLocalPath;
  }

  public void setPawnsImageLocalPath(String pawnsImageLocalPath) {
    this.pawnsImageLocalPath = pawnsImageLocalPath;
  }

  public LocalGameFile getLocalGameFile() {
    return localGameFile;
  }

  public void setLocalGameFile(LocalGameFile localGameFile) {
    this.localGameFile = localGameFile;
  }

  public LocalGameFile getTiptoiGameFile() {
    return tiptoiGameFile;
  }

  public void setTiptoiGameFile(LocalGameFile tiptoiGameFile) {
    this.tiptoiGameFile = tiptoiGameFile;
  }

  /**
   * Returns the installation state, the tiptoi first: if the game file is on the tiptoi, the state is
   * {@link ProductState#DEVICE_UPDATE_AVAILABLE} when it is older than the online or the local game file, otherwise
   * {@link ProductState#DEVICE_INSTALLED}. Without a file on the tiptoi the state is the {@link #getLocalState()
   * local state}.
   *
   * @return the installation state
   */
  public ProductState getState() {
    if (tiptoiGameFile != null) {
      if (tiptoiGameFile.isOlderThan(onlineGameFile) || tiptoiGameFile.isOlderThan(localGameFile)) {
        return ProductState.DEVICE_UPDATE_AVAILABLE;
      }
      return ProductState.DEVICE_INSTALLED;
    }
    return getLocalState();
  }

  /**
   * Returns the state of the game file on the PC only: {@link ProductState#NOT_INSTALLED},
   * {@link ProductState#LOCAL_UPDATE_AVAILABLE} when it is older than the online game file, otherwise
   * {@link ProductState#LOCAL_INSTALLED}.
   *
   * @return the local installation state
   */
  public ProductState getLocalState() {
    if (localGameFile == null) {
      return ProductState.NOT_INSTALLED;
    }
    if (localGameFile.isOlderThan(onlineGameFile)) {
      return ProductState.LOCAL_UPDATE_AVAILABLE;
    }
    return ProductState.LOCAL_INSTALLED;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[name=").append(name);
    sb.append(", state=").append(getState());
    sb.append(", onlineGameFile=").append(onlineGameFile);
    sb.append(", localGameFile=").append(localGameFile);
    sb.append(", tiptoiGameFile=").append(tiptoiGameFile);
    sb.append("]");
    return sb.toString();
  }

}
