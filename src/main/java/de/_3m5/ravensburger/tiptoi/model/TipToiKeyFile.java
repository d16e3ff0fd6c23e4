/*
 * Wraps raw key-file bytes, storing and returning the caller's array itself without copying.
 */
package de._3m5.ravensburger.tiptoi.model;

public class TipToiKeyFile {
  byte[] fileContent;

  public TipToiKeyFile(byte[] content) {
    this.fileContent = content;
  }

  public byte[] getFileContent() {
    return fileContent;
  }
}
