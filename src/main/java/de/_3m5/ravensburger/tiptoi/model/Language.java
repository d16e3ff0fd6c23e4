/*
 * Maps each supported language to three identifiers: an ISO-style locale code and two
 * single-letter codes used by first- and second-generation pen firmware. The three static lookups
 * scan values() in declaration order and return the first constant whose code matches
 * case-insensitively. Null or empty input and unmatched codes throw IllegalArgumentException, so
 * no lookup returns null.
 */
package de._3m5.ravensburger.tiptoi.model;

import org.apache.commons.lang3.StringUtils;

public enum Language {
  GERMAN("DE_DE", "N", "G"), FRENCH("FR_FR", "f", "F"), DUTCH("NL_NL", "h", "D"), ITALIAN("IT_IT",
      "i", "I"), RUSSIAN("RU_RU", "r", "R");

  /**
   * Extra gen-1 code that only getByTipToiGen1Code accepts, and that it maps to GERMAN.
   */
  private static final String LANGUAGE_CODE_REV_1 = "v";
  private final String isoCode;
  private final String firmwareGen1Code;
  private final String firmwareGen2Code;

  private Language(String isoCode, String firmwareGen1Code, String firmwareGen2Code) {
    this.isoCode = isoCode;
    this.firmwareGen1Code = firmwareGen1Code;
    this.firmwareGen2Code = firmwareGen2Code;
  }

  public String getIsoCode() {
    return isoCode;
  }

  public String getFirmwareGen1Code() {
    return firmwareGen1Code;
  }

  public String getFirmwareGen2Code() {
    return firmwareGen2Code;
  }

  public static Language getByTipToiGen2Code(String tiptoiGen2Code) {
    if (StringUtils.isEmpty(tiptoiGen2Code)) {
      throw new IllegalArgumentException("tiptoiGen2 code is empty");
    }
    for (Language language : values()) {
      if (language.getFirmwareGen2Code().equalsIgnoreCase(tiptoiGen2Code)) {
        return language;
      }
    }
    throw new IllegalArgumentException("tiptoiGen2 code " + tiptoiGen2Code + " is unknown");
  }

  public static Language getByTipToiGen1Code(String tiptoiGen1Code) {
    if (StringUtils.isEmpty(tiptoiGen1Code)) {
      throw new IllegalArgumentException("tiptoiGen1 code is empty");
    }
    for (Language language : values()) {
      if (language.getFirmwareGen1Code().equalsIgnoreCase(tiptoiGen1Code)) {
        return language;
      }
    }
    // Checked only after every regular gen-1 code has failed, and compared case-sensitively,
    // unlike the loop, so an upper-case variant of it is rejected.
    if (LANGUAGE_CODE_REV_1.equals(tiptoiGen1Code)) {
      return GERMAN;
    }
    throw new IllegalArgumentException("tiptoiGen1 code " + tiptoiGen1Code + " is unknown");
  }

  /**
   * Matching ignores case, so "de_de" resolves to GERMAN just as "DE_DE" does.
   */
  public static Language getByIsoCode(String isoCode) {
    if (StringUtils.isEmpty(isoCode)) {
      throw new IllegalArgumentException("ISO code is empty");
    }
    for (Language language : values()) {
      if (language.getIsoCode().equalsIgnoreCase(isoCode)) {
        return language;
      }
    }
    throw new IllegalArgumentException("ISO code " + isoCode + " is unknown");
  }

}
