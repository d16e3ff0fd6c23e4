package de._3m5.ravensburger.tiptoi.model;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;

public class TiptoiDevice {

  private static final Logger log = new LazyInstanceLogger(TiptoiDevice.class);

  private static final Pattern PATTERN_REV_4_5 = Pattern.compile("(\\d)(\\p{Alpha})(\\d{4})");
  private static final Pattern PATTERN_REV_1_3 = Pattern.compile("(\\p{Alpha})(\\d{4})");

  private static final int FIRMWARE_UNINITIALIZED = 0;
  private static final int FIRMWARE_UNKNOWN = -1;

  private final File rootFile;
  private final String displayName;

  private final String serialNumber;
  private int firmwareVersion;
  private final Language language;
  private final TiptoiRevision revision;

  /**
   * Creates a device from the lines of the pen's log file: serial number, firmware version and,
   * if present, language and MCU identifier. Without the last two lines the pen is taken as a
   * German rev1 pen.
   *
   * @param rootFile root directory of the pen
   * @param displayName name shown for the pen
   * @param logFileLines lines of the log file, or null if unknown
   */
  public TiptoiDevice(File rootFile, String displayName, List<String> logFileLines) {
    this.rootFile = rootFile;
    this.displayName = displayName;

    if (logFileLines != null) {
      // A non-null list needs at least two lines, or get throws IndexOutOfBoundsException.
      String lineSerialNumber = logFileLines.get(0);
      String lineFirmwareVersion = logFileLines.get(1);
      serialNumber = lineSerialNumber;
      firmwareVersion = parseFirmwareVersion(lineFirmwareVersion);
      // Two or three lines fall back to the defaults; lines past the fourth are ignored.
      if (logFileLines.size() >= 4) {
        String lineLanguage = logFileLines.get(2);
        String lineStickRevision = logFileLines.get(3);
        // The language line is used only in the log message; the language comes from the version
        // line.
        language = parseLanguage(lineFirmwareVersion, lineLanguage);
        revision = parseRevision(lineStickRevision, lineFirmwareVersion);
      } else {
        language = Language.GERMAN;
        revision = TiptoiRevision.REV1;
      }
    } else {
      serialNumber = null;
      firmwareVersion = FIRMWARE_UNKNOWN;
      language = null;
      revision = null;
    }
  }

  private TiptoiRevision parseRevision(String lineMCU, String lineVersion) {
    // The first constant in enum order whose identifier matches wins.
    for (TiptoiRevision rev : TiptoiRevision.values()) {
      if (rev.getMcuIdentifier().equalsIgnoreCase(lineMCU)) {
        if (rev == TiptoiRevision.REV2 && lineVersion.contains("MT")) {
          // a rev2 identifier with "MT" in the version means rev3
          return TiptoiRevision.REV3;
        } else if (rev == TiptoiRevision.REV4 && lineVersion.indexOf("2") == 0) {
          // a rev4 identifier with a version starting with "2" means rev5
          return TiptoiRevision.REV5;
        }
        return rev;
      }
    }
    log.info("Could not map Revision for version: {} and MCU: {}", lineVersion, lineMCU);
    // Revision can be null even when a log file exists.
    return null;
  }

  private Language parseLanguage(String lineVersion, String lineLanguage) {
    Matcher matcherGen2 = PATTERN_REV_4_5.matcher(lineVersion);
    if (matcherGen2.find()) {
      // the letter in front of the version number is the language code
      return Language.getByTipToiGen2Code(matcherGen2.group(2));
    }
    Matcher matcherGen1 = PATTERN_REV_1_3.matcher(lineVersion);
    if (matcherGen1.find()) {
      return Language.getByTipToiGen1Code(matcherGen1.group(1));
    }
    log.info("Could not map Language for version: {} and language: {}", lineVersion, lineLanguage);
    return null;
  }

  private int parseFirmwareVersion(String lineVersion) {
    // The rev4/5 pattern must be tried first, because the rev1–3 pattern also matches the letter
    // and four digits inside "2X0105".
    Matcher matcherGen2 = PATTERN_REV_4_5.matcher(lineVersion);
    if (matcherGen2.find()) {
      // Four digits only, so there is no overflow and leading zeros drop: "2X0105" gives 105.
      return Integer.valueOf(matcherGen2.group(3));
    }
    Matcher matcherGen1 = PATTERN_REV_1_3.matcher(lineVersion);
    if (matcherGen1.find()) {
      return Integer.valueOf(matcherGen1.group(2));
    }
    // 0 means the line had no recognisable version; -1 is kept for a pen without a log file.
    return FIRMWARE_UNINITIALIZED;
  }

  public float getFreeSpaceInMB() {
    // Bytes to MiB, 1048576 bytes each.
    return rootFile.getUsableSpace() / 1024F / 1024F;
  }

  public float getFullSpaceInMB() {
    return ((float) rootFile.getTotalSpace() - rootFile.getUsableSpace()) / 1024F / 1024F;
  }

  public float getUsage() {
    // With 1000 total and 250 usable this gives 75; a total of 0 gives NaN.
    return (1F - ((float) rootFile.getUsableSpace() / rootFile.getTotalSpace())) * 100F;
  }

  public File getRootFile() {
    return rootFile;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public int getFirmwareVersion() {
    return firmwareVersion;
  }

  public void setFirmwareVersion(int firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public Language getLanguage() {
    return language;
  }

  public TiptoiRevision getRevision() {
    return revision;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName());
    sb.append("[file=").append(rootFile);
    sb.append(", serial=").append(serialNumber);
    sb.append(", revision=").append(revision);
    sb.append(", firmwareVersion=").append(firmwareVersion);
    sb.append(", language=").append(language);
    sb.append("]");
    return sb.toString();
  }

}
