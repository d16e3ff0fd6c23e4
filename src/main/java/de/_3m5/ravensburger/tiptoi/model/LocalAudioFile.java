package de._3m5.ravensburger.tiptoi.model;

/**
 * An audio file (.rav) or a directory of audio files on the PC or on the tiptoi.
 */
public class LocalAudioFile {
  private final String path;

  public LocalAudioFile(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
