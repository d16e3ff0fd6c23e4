/*
 * Plugs in a pen holding an older Bauernhof game and drives the detail popup's action button
 * through update, delete from pen, copy back and delete from PC. After each step it checks the
 * game bytes on the pen and in the app data folder against the catalog file and checks the
 * button's new label. The shared pen path is set in start and used by the test.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: update, delete and copy a game file on the pen and the PC from the detail popup.
 */
class CopyDeleteJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);
	private static Path pen;

	@BeforeAll
	static void start() throws Exception {
		// writeGame stamps version 20200101 at offset 0x50 and rewrites the trailing little-endian
		// byte sum, so the pen holds an older but valid game.
		Path copy = penCopy("pen-rev4");
		writeGame(copy.resolve("Bauernhof.gme"), "Bauernhof.gme", "20200101");
		// The pen is plugged in before launch, so the program finds it at start.
		pen = plugIn(copy);
		launch();
	}

	@Test
	void updateDeleteFromPenCopyAndDeleteFromPc() throws Exception {
		openManagement();
		// The management page shows the update notification; its popup's first button is clicked
		// to go on.
		waitUntil(() -> isShown("#notificationLabel"));
		clickInPopup("#btn1");
		Path game = pen.resolve("Bauernhof.gme");
		Path pcGame = appData().resolve("DE_DE/db/apps/Bauernhof.gme");
		byte[] catalogGame = Files.readAllBytes(STUBS.resolve("catalog/apps/Bauernhof.gme"));

		openProduct("Bücher", "Unser Bauernhof");
		assertEquals(DE.getString("ProductDetailPopup.button.update"), textOf("#actionBtn"));
		click("#actionBtn");
		closeSynchroComplete();
		assertArrayEquals(catalogGame, Files.readAllBytes(game));
		assertArrayEquals(catalogGame, Files.readAllBytes(pcGame));

		click("#actionBtn");
		assertEquals(DE.getString("ConfirmPopup.Headline"), popupHeadline());
		assertEquals(DE.getString("ProductManTile.hover.button.deleteFromPen"), textOf("#btn1"));
		// btn1 confirms deleting from the pen only; the PC copy must stay.
		clickInPopup("#btn1");
		waitUntil(() -> DE.getString("ProductDetailPopup.button.copy").equals(textOf("#actionBtn")));
		assertTrue(Files.notExists(game) && Files.exists(pcGame));

		click("#actionBtn");
		closeSynchroComplete();
		assertArrayEquals(catalogGame, Files.readAllBytes(game));

		click("#actionBtn");
		assertEquals(DE.getString("ProductManTile.hover.button.deleteFromPC"), textOf("#btn2"));
		// btn2 deletes from the PC only; the pen copy must stay.
		clickInPopup("#btn2");
		waitUntil(() -> Files.notExists(pcGame));
		assertTrue(Files.exists(game));
		waitUntil(() -> "Unser Bauernhof".equals(popupHeadline()));
		assertEquals(DE.getString("ProductDetailPopup.button.delete"), textOf("#actionBtn"));
	}

	/**
	 * Waits for the transfer-complete popup, closes it, then waits until the product popup is
	 * topmost again, so the next click hits its action button.
	 */
	private static void closeSynchroComplete() {
		waitUntil(() -> DE.getString("SynchroCompletePopup.Headline").equals(popupHeadline()));
		clickInPopup("#okBtn");
		waitUntil(() -> "Unser Bauernhof".equals(popupHeadline()));
	}
}
