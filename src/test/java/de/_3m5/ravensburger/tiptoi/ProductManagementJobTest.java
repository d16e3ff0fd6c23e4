package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Job 14: the management page lists the games on pen and PC, adds and deletes them from their tiles and installs all
 * updates; a damaged game file on the pen is reported in the InvalidGamesPopup.
 */
class ProductManagementJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);
	private static Path pen;

	@BeforeAll
	static void start() throws Exception {
		// Everything is set up before launch so the page's first fill sees it: Feuerwehr only on
		// the PC, Bauernhof only on the pen.
		Path apps = Files.createDirectories(appData().resolve("DE_DE/db/apps"));
		Files.copy(STUBS.resolve("catalog/apps/Feuerwehr.gme"), apps.resolve("Feuerwehr.gme"));
		Path copy = penCopy("pen-rev4");
		Files.copy(STUBS.resolve("catalog/apps/Bauernhof.gme"), copy.resolve("Bauernhof.gme"));
		// Buchstaben on the pen carries the date 20200101, which the catalog's copy replaces; it
		// is the one update expected.
		writeGame(copy.resolve("Buchstaben.gme"), "Buchstaben.gme", "20200101");
		byte[] damaged = Files.readAllBytes(STUBS.resolve("catalog/apps/Rechnen.gme"));
		// Changing one byte keeps the name but makes Rechnen a damaged game, which is not counted
		// as an update.
		damaged[0x100]++;
		Files.write(copy.resolve("Rechnen.gme"), damaged);
		pen = plugIn(copy);
		launch();
	}

	@Test
	void addDeleteAndInstallAllUpdates() throws Exception {
		String oneUpdate = MessageFormat.format(DE.getString("ProductManList.amountOfUpdates.singular"), 1);
		openManagement();
		assertEquals(oneUpdate, textOf("#notificationLabel"));
		// btn1 closes the update notification popup.
		clickInPopup("#btn1");
		assertEquals(oneUpdate, textOf("#updateCounter"));
		// Tiles are listed in this order: pen-only first, then PC-only, then the update, then the
		// damaged game.
		assertEquals(List.of("Unser Bauernhof", "Die Feuerwehr", "Buchstaben-Detektive", "Rechnen mit Rabe"), textsOf(".tile-name"));

		tileButton("Die Feuerwehr", DE.getString("ProductManTile.hover.button.add"));
		waitUntil(() -> Files.exists(pen.resolve("Feuerwehr.gme")));
		tileButton("Unser Bauernhof", DE.getString("ProductManTile.hover.button.delete"));
		waitUntil(() -> Files.notExists(pen.resolve("Bauernhof.gme")));
		// Adding and deleting leaves the update count unchanged.
		assertEquals(oneUpdate, textOf("#notificationLabel"));
		clickInPopup("#btn1");
		// Bauernhof is on neither the pen nor the PC anymore, so its tile goes.
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Die Feuerwehr", "Buchstaben-Detektive", "Rechnen mit Rabe")));

		click("#updateButton");
		waitUntil(() -> DE.getString("InvalidGamesPopup.Headline").equals(popupHeadline()));
		// The popup lists the damaged file by its absolute path; the file is removed and
		// Buchstaben now holds the catalog's bytes.
		assertEquals(List.of(pen.resolve("Rechnen.gme").toFile().getAbsolutePath()), textsOf("#gameList .text-grey"));
		assertTrue(Files.notExists(pen.resolve("Rechnen.gme")));
		assertArrayEquals(Files.readAllBytes(STUBS.resolve("catalog/apps/Buchstaben.gme")), Files.readAllBytes(pen.resolve("Buchstaben.gme")));
		clickInPopup("#okBtn");
		// Rechnen was only on the pen, so its tile goes once the file is removed.
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Die Feuerwehr", "Buchstaben-Detektive")));
		assertTrue(!isShown("#updateContainer") && popupHeadline() == null);

		// another pen becomes the current one while the page is open: the page lists what is on it or the PC, as its
		// first fill does, not every product of the catalog
		Path second = penCopy("pen-rev2");
		Files.copy(STUBS.resolve("catalog/apps/Rechnen.gme"), second.resolve("Rechnen.gme"));
		plugIn(second);
		WaitForAsyncUtils.sleep(3, TimeUnit.SECONDS); // the detector polls once a second: let it see both pens
		unplugPen("pen-rev4");
		// The second pen's serial in the footer shows it has become the current one.
		waitUntil(() -> textOf("#footer #firmwareVersion").contains("0001234567"));
		// Rechnen is back because it is on the second pen.
		assertEquals(List.of("Die Feuerwehr", "Buchstaben-Detektive", "Rechnen mit Rabe"), textsOf(".tile-name"));
	}

	/**
	 * Moves the mouse onto a product's tile and clicks one of the buttons that show then.
	 */
	private static void tileButton(String product, String button) {
		// A tile is found by the product name shown inside it.
		Node tile = robot.lookup(".tile").match(n -> robot.from(n).lookup(product).tryQuery().isPresent()).query();
		robot.moveTo(tile);
		// The buttons appear only while the mouse is over the tile, so clicking must wait until
		// they are visible.
		waitUntil(() -> robot.from(tile).lookup(button).tryQuery().map(Node::isVisible).orElse(false));
		robot.clickOn(robot.from(tile).lookup(button).<Node>query());
	}
}
