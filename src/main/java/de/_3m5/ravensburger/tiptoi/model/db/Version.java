package de._3m5.ravensburger.tiptoi.model.db;

import de._3m5.ravensburger.tiptoi.model.db.adapter.VersionAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Software version "major.minor.release".
 */
@XmlJavaTypeAdapter(VersionAdapter.class)
public class Version implements Comparable<Version> {

  private int major;

  private int minor;

  private int release;

  /**
   * Parses a version string like "3.0.0".
   *
   * @param version the version string, may be null
   * @return the version, or null if the string is null or not a version (e.g. an unfiltered "${project.version}")
   */
  public static Version parseFromString(String version) {
    try {
      return new VersionAdapter().unmarshal(version == null ? null : version.trim());
    } catch (Exception e) {
      return null;
    }
  }

  public void setMajor(int major) {
    this.major = major;
  }

  public void setMinor(int minor) {
    this.minor = minor;
  }

  public void setRelease(int release) {
    this.release = release;
  }

  @Override
  public int compareTo(Version o) {
    int result = Integer.compare(major, o.major);
    if (result == 0) {
      result = Integer.compare(minor, o.minor);
    }
    if (result == 0) {
      result = Integer.compare(release, o.release);
    }
    return result;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + release;
  }

}
