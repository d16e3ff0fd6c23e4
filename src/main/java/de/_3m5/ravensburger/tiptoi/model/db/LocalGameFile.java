/*
 * Game file from the product database plus the path where it was found on the PC or the tiptoi and
 * a flag that marks it invalid.
 */
package de._3m5.ravensburger.tiptoi.model.db;

/**
 * A game file found on the PC or on the tiptoi.
 */
public class LocalGameFile extends GameFile {

  private String localPath;

  private boolean invalid;

  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public boolean isInvalid() {
    return invalid;
  }

  public void setInvalid(boolean invalid) {
    this.invalid = invalid;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(super.toString());
    // Cuts the closing bracket off GameFile's text so the extra fields end up inside the same
    // brackets, e.g. "...url=u]" becomes "...url=u, localPath=p, invalid=false]".
    sb.setLength(sb.length() - 1);
    sb.append(", localPath=").append(localPath);
    sb.append(", invalid=").append(invalid);
    sb.append("]");
    return sb.toString();
  }

}
