/*
 * Checks the firmware update from the info page for two pens. A rev2 pen with its log's firmware
 * line rewritten gets the catalog's firmware, the language info and a PC copy, and the footer then
 * reports a recent version. A rev4 pen then gets a catalog entry changed at start, and the update
 * ends in a network error popup, with no firmware written to the pen or the PC. The catalog is
 * edited and served anew before launch, so the program reads the edited copy.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 13: a pen with old firmware gets the catalog's firmware from the info page; a firmware download whose checksum
 * does not match the catalog is refused. The catalog is served from a copy whose rev4 checksum is wrong.
 */
class FirmwareJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);

	@BeforeAll
	static void start() throws Exception {
		serveCatalogCopy(xml -> {
			// Only text from the first "<firmware4>" on is edited, so entries before it keep their
			// value; without that element indexOf gives -1 and substring throws.
			int rev4 = xml.indexOf("<firmware4>");
			return xml.substring(0, rev4) + xml.substring(rev4).replaceFirst("209B4", "209B5");
		});
		launch();
	}

	@Test
	void oldFirmwareIsUpdatedFromTheInfoPageButNotWithAWrongChecksum() throws Exception {
		Path rev2 = penCopy("pen-rev2");
		setLogLine(rev2, 1, "N0900");
		Path pen = plugIn(rev2);
		openOldPen("0001234567", "V2-900-1");
		updateFirmware();
		waitUntil(() -> DE.getString("FirmwareInstalledPopup.Headline").equals(popupHeadline()));
		assertArrayEquals(Files.readAllBytes(STUBS.resolve("catalog/fw/Update3202.upd")), Files.readAllBytes(pen.resolve("Update3202.upd")));
		assertArrayEquals(InitialiseJobTest.class.getResourceAsStream("/firmware/LanguageInfo.txt").readAllBytes(),
				Files.readAllBytes(pen.resolve("LanguageInfo.txt")));
		assertTrue(Files.exists(appData().resolve("DE_DE/firmware/VREV2-1000-DE_DE_Update3202.upd")));
		clickInPopup("#okBtn");

		openManagement();
		clickInPopup("#btn1");
		// The recent message carries the same serial with V2-1000-1, proving the footer reads the
		// new firmware.
		String recent = MessageFormat.format(DE.getString("InfoPage.DeviceVersion.Recent"), "0001234567", "V2-1000-1");
		waitUntil(() -> recent.equals(textOf("#footer #firmwareVersion")));
		// Deleting the pen folder unplugs it; the start page's teaser shows again before the
		// second pen goes in.
		unplugPen("pen-rev2");
		waitUntil(() -> isShown("#teaserHeadline"));

		Path rev4 = penCopy("pen-rev4");
		setLogLine(rev4, 1, "1G0900");
		pen = plugIn(rev4);
		openOldPen("0007654321", "V4-900-1");
		updateFirmware();
		waitUntil(() -> DE.getString("Popup.LoadingError.File.Network.Headline").equals(popupHeadline()));
		// Both the pen and the PC firmware folder must lack the file.
		assertTrue(Files.notExists(pen.resolve("Update3203L.upd")));
		assertTrue(Files.notExists(appData().resolve("DE_DE/firmware/VREV4-1000-DE_DE_Update3203L.upd")));
	}

	/**
	 * The management page offers the firmware update: one update, the footer says the firmware is old.
	 */
	private static void openOldPen(String serial, String firmware) {
		openManagement();
		// The singular text formatted with 1 must match, so exactly one update is offered.
		waitUntil(() -> MessageFormat.format(DE.getString("ProductManList.amountOfUpdates.singular"), 1).equals(textOf("#notificationLabel")));
		clickInPopup("#btn1");
		String old = MessageFormat.format(DE.getString("InfoPage.DeviceVersion.UpdateAvailable"), serial, firmware);
		waitUntil(() -> old.equals(textOf("#footer #firmwareVersion")));
	}

	private static void updateFirmware() {
		clickText(DE.getString("MetaNavigation.Info"));
		clickText(DE.getString("InfoPage.Button.InstallFirmware"));
	}
}
