/*
 * JAXB-bound holder for up to five firmware entries, read from the elements firmware1 through
 * firmware5 of the firmware section. Field access means JAXB fills the fields directly rather than
 * through the setters. getVersionForRevision ties each TiptoiRevision constant, REV1 to REV5, to
 * its matching field.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class FirmwareCollection {

  @XmlElement(name = "firmware1")
  private FirmwareVersion firmwareRev1;

  @XmlElement(name = "firmware2")
  private FirmwareVersion firmwareRev2;

  @XmlElement(name = "firmware3")
  private FirmwareVersion firmwareRev3;

  @XmlElement(name = "firmware4")
  private FirmwareVersion firmwareRev4;

  @XmlElement(name = "firmware5")
  private FirmwareVersion firmwareRev5;

  public FirmwareVersion getFirmwareRev1() {
    return firmwareRev1;
  }

  public void setFirmwareRev1(FirmwareVersion firmwareRev1) {
    this.firmwareRev1 = firmwareRev1;
  }

  public FirmwareVersion getFirmwareRev2() {
    return firmwareRev2;
  }

  public void setFirmwareRev2(FirmwareVersion firmwareRev2) {
    this.firmwareRev2 = firmwareRev2;
  }

  public FirmwareVersion getFirmwareRev3() {
    return firmwareRev3;
  }

  public void setFirmwareRev3(FirmwareVersion firmwareRev3) {
    this.firmwareRev3 = firmwareRev3;
  }

  public FirmwareVersion getFirmwareRev4() {
    return firmwareRev4;
  }

  public void setFirmwareRev4(FirmwareVersion firmwareRev4) {
    this.firmwareRev4 = firmwareRev4;
  }

  public FirmwareVersion getFirmwareRev5() {
    return firmwareRev5;
  }

  public void setFirmwareRev5(FirmwareVersion firmwareRev5) {
    this.firmwareRev5 = firmwareRev5;
  }

  /**
   * Returns null when the matching element was absent from the XML, so callers must check the
   * result. A null revision fails with NullPointerException at the switch, and any constant beyond
   * REV5 reaches the default branch and throws IllegalStateException.
   */
  public FirmwareVersion getVersionForRevision(TiptoiRevision revision) {
    switch (revision) {
      case REV1:
        return firmwareRev1;
      case REV2:
        return firmwareRev2;
      case REV3:
        return firmwareRev3;
      case REV4:
        return firmwareRev4;
      case REV5:
        return firmwareRev5;
      default:
        throw new IllegalStateException("Tiptoi revision is unknown");
    }
  }

}
