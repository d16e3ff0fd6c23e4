package de._3m5.ravensburger.tiptoi.model.db;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A game file (.gme) as offered in the product database.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class GameFile {

  /**
   * The product id inside the game file.
   */
  @XmlAttribute(name = "id")
  private String id;

  /**
   * Version of the game file, an 8 digit date string like "20240101".
   */
  @XmlElement(name = "version")
  private String version;

  @XmlElement(name = "path")
  private String url;

  @XmlElement(name = "checksum")
  @XmlJavaTypeAdapter(value = FirmwareVersion.ChecksumAdapter.class)
  private Long checksum;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setChecksum(long checksum) {
    this.checksum = checksum;
  }

  /**
   * Returns the key that identifies this game file independent of its version, so that an older local file
   * is found for a newer online one.
   *
   * @return the key
   */
  public GameFileUniqueKey getUniqueKey() {
    return new GameFileUniqueKey(id);
  }

  /**
   * Returns true if this game file has an older version than the given one.
   *
   * @param other the game file to compare with, may be null
   * @return true if both versions are known and this version is older
   */
  public boolean isOlderThan(GameFile other) {
    if (other == null || version == null || other.version == null) {
      return false;
    }
    return version.trim().compareTo(other.version.trim()) < 0;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[id=").append(id);
    sb.append(", version=").append(version);
    sb.append(", checksum=").append(checksum == null ? null : Long.toHexString(checksum));
    sb.append(", url=").append(url);
    sb.append("]");
    return sb.toString();
  }

  /**
   * Identifies a game file by its id, never by its version. A key without id (an invalid file) is only equal to
   * itself.
   */
  public static class GameFileUniqueKey {

    private final String id;

    public GameFileUniqueKey(String id) {
      this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (id == null || !(obj instanceof GameFileUniqueKey)) {
        return false;
      }
      return id.equals(((GameFileUniqueKey) obj).id);
    }

    @Override
    public int hashCode() {
      return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
      return "GameFileUniqueKey[id=" + id + "]";
    }

  }

}
