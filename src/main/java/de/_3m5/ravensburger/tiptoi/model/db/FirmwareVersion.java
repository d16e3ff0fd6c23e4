/*
 * JAXB-bound description of one firmware release: its version number, download path and checksum,
 * plus a local file reference. The checksum is stored as hexadecimal text in the XML, and the
 * nested ChecksumAdapter converts it to and from a Long in both directions.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringUtils;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class FirmwareVersion {

  /**
   * A primitive int, so an absent version element leaves it at 0.
   */
  @XmlElement(name = "version")
  private int version;

  @XmlElement(name = "path")
  private String url;

  private LocalFirmwareFile localFile;

  @XmlElement(name = "checksum")
  @XmlJavaTypeAdapter(value = ChecksumAdapter.class)
  private Long checksum;

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public LocalFirmwareFile getLocalFile() {
    return localFile;
  }

  public void setLocalFile(LocalFirmwareFile localFile) {
    this.localFile = localFile;
  }

  public Long getChecksum() {
    return checksum;
  }

  public void setChecksum(Long checksum) {
    this.checksum = checksum;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[version=").append(version);
    // Printed in lower-case hex here, while marshal writes upper case.
    sb.append(", checksum=").append(checksum == null ? null : Long.toHexString(checksum));
    sb.append(", url=").append(url);
    sb.append(", localFile=").append(localFile);
    sb.append("]");
    return sb.toString();
  }

  /**
   * The text "1A2B" unmarshals to 6699, and 6699 marshals back to "1A2B". Null or empty text
   * yields a null checksum rather than an error, and a null Long marshals to null.
   */
  public static class ChecksumAdapter extends XmlAdapter<String, Long> {

    @Override
    public Long unmarshal(String v) throws Exception {
      if (StringUtils.isEmpty(v)) {
        return null;
      }
      return Long.parseLong(v, 16);
    }

    @Override
    public String marshal(Long v) throws Exception {
      if (v == null) {
        return null;
      }
      return Long.toHexString(v).toUpperCase();
    }

  }

}
