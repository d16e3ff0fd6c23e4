package de._3m5.ravensburger.tiptoi.model;

/**
 * Enumeration of all known tiptoi pen revisions
 */
public enum TiptoiRevision {
  REV1("3201"), REV2("3202N"), REV3("3202NMT"), REV4("3203L"), REV5("3203L2");

  private final String mcuIdentifier;

  private TiptoiRevision(String mcu) {
    mcuIdentifier = mcu;
  }

  /**
   * The string found on the tiptoi device which allows to determine the revision.
   */
  public String getMcuIdentifier() {
    return mcuIdentifier;
  }

}
