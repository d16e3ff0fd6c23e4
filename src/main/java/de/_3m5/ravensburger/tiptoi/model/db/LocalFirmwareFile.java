/*
 * Run-time-only description of a downloaded firmware file, and @XmlTransient keeps JAXB from
 * mapping it. Other code sets the path, language, version and revision through the setters. Only
 * the local path can be read back; the other three values show up only in toString.
 */
package de._3m5.ravensburger.tiptoi.model.db;

import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A downloaded firmware file (.upd), known only at run time.
 */
@XmlTransient
public class LocalFirmwareFile {

  private String localPath;

  private Language language;

  /**
   * 0 until setVersion is called, and toString then prints "version=0".
   */
  private int version;

  private TiptoiRevision revision;

  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public void setLanguage(Language language) {
    this.language = language;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setRevision(TiptoiRevision revision) {
    this.revision = revision;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append("[version=").append(version);
    sb.append(", revision=").append(revision);
    sb.append(", language=").append(language);
    sb.append(", localPath=").append(localPath);
    sb.append("]");
    return sb.toString();
  }

}
