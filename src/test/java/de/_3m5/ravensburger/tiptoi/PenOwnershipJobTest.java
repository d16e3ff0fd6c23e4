/*
 * Seeds the shop server with a pen owned by user 43 and two file instances for it. It then logs in
 * as user 42 and plugs in a pen folder with that serial. After the owner warning is confirmed, it
 * polls the shop until the pen belongs to 42. It then checks that the audio folders are empty,
 * that the shop lists no file instances and that the key file was rewritten. Last, a folder with a
 * new serial appears and must end up registered to 42.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.model.Language;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenFileInstanceClientService;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 16: a rev4 pen of another user is reset (freed, audio files and pen file instances removed, fresh key file)
 * and then belongs to the logged-in user; an unknown pen is assigned to that user.
 */
class PenOwnershipJobTest extends JobTestBase {

	/**
	 * Must equal the serial in the pen-rev4 log, so that the shop records and the plugged-in pen
	 * refer to the same pen.
	 */
	private static final String SERIAL = "0007654321";

	private static TiptoiPenClientService pens;

	@BeforeAll
	static void start() {
		launch();
		pens = new TiptoiPenClientService(shop.getUrl());
	}

	/**
	 * Returns the owner's CRM user id, or null when the lookup throws, e.g. while the shop has no
	 * such pen, so waitUntil keeps polling instead of failing on the first try.
	 */
	private static Long owner(String serial) {
		try {
			return pens.getTiptoiPen(serial).getCrmUserId();
		} catch (TiptoiServiceException e) {
			return null;
		}
	}

	@Test
	void resetPenOfAnotherUserAndAssignUnknownPen() throws Exception {
		TiptoiPenFileInstanceClientService files = new TiptoiPenFileInstanceClientService(shop.getUrl());
		pens.createTiptoiPen(SERIAL, null, 43L);
		files.createPenFileInstance("Die_kleine_Raupe.rav", SERIAL);
		files.createPenFileInstance("Piratenlieder.rav", SERIAL);
		login("anna@example.org");

		Path pen = plugPen("pen-rev4");
		// Files matching the registered instances, plus a key file with content that must be
		// replaced, give the reset something to remove and rewrite.
		FileUtils.writeStringToFile(pen.resolve("stories/Die_kleine_Raupe.rav").toFile(), "rav", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(pen.resolve("songs/Piratenlieder.rav").toFile(), "rav", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(pen.resolve("system/.tiptoi.key").toFile(), "old key", StandardCharsets.UTF_8);
		waitUntil(() -> textsOf("#headline").contains(texts(Language.GERMAN).getString("Popup.ValidateTiptoiOwnerValidationError.Headline")));
		click("#okBtn");
		// Comparing through Long.valueOf(42).equals tolerates the null that owner() returns.
		waitUntil(() -> Long.valueOf(42).equals(owner(SERIAL)));
		assertEquals(0, pen.resolve("stories").toFile().list().length + pen.resolve("songs").toFile().list().length);
		assertTrue(files.getTiptoiPenFileInstances(SERIAL).getElemts().isEmpty());
		assertEquals("TIPTOI-KEY " + SERIAL + "\n", Files.readString(pen.resolve("system/.tiptoi.key")));

		unplugPen("pen-rev4");
		// Builds a log for an unknown pen: bytes 0 to 15 are zeroed, then bytes 0 to 9 receive
		// "0001111111" in ASCII, leaving six zero bytes after the serial.
		byte[] log = Files.readAllBytes(STUBS.resolve("pen-rev4/.tiptoi.log"));
		Arrays.fill(log, 0, 16, (byte) 0);
		System.arraycopy("0001111111".getBytes(StandardCharsets.US_ASCII), 0, log, 0, 10);
		Files.createDirectories(PEN_ROOT.resolve("pen-new/system"));
		Files.write(PEN_ROOT.resolve("pen-new/.tiptoi.log"), log);
		waitUntil(() -> Long.valueOf(42).equals(owner("0001111111")));
	}
}
