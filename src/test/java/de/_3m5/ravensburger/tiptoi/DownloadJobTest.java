package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 9: a game file is downloaded to the PC from the detail popup; without a pen the "connect your tiptoi" popup
 * waits, and plugging the pen in goes on to the copy.
 */
class DownloadJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void downloadWithoutPenThenCopyWhenThePenIsPluggedIn() throws Exception {
		openProduct("Bücher", "Unser Bauernhof");
		assertEquals(DE.getString("ProductDetailPopup.button.download"), textOf("#actionBtn"));
		click("#actionBtn");
		// The download to the PC is finished before the connect popup asks for a pen.
		waitUntil(() -> DE.getString("ConnectPopup.headline").equals(popupHeadline()));
		byte[] catalogGame = Files.readAllBytes(STUBS.resolve("catalog/apps/Bauernhof.gme"));
		assertArrayEquals(catalogGame, Files.readAllBytes(appData().resolve("DE_DE/db/apps/Bauernhof.gme")));

		// the user closes the popup, looks at the product again: it is on the PC now, ready to be copied
		clickInPopup("#closeButton");
		// The second close is for the detail popup under the connect popup.
		clickInPopup("#closeButton");
		clickText("Unser Bauernhof");
		assertEquals(DE.getString("ProductDetailPopup.button.copy"), textOf("#actionBtn"));
		click("#actionBtn");
		waitUntil(() -> DE.getString("ConnectPopup.headline").equals(popupHeadline()));

		// Plugging the pen in while the connect popup waits continues the copy without another
		// click.
		Path pen = plugIn(penCopy("pen-rev4"));
		waitUntil(() -> DE.getString("SynchroCompletePopup.Headline").equals(popupHeadline()));
		assertArrayEquals(catalogGame, Files.readAllBytes(pen.resolve("Bauernhof.gme")));
		clickInPopup("#okBtn");
		waitUntil(() -> "Unser Bauernhof".equals(popupHeadline()));
		// With the file on both PC and pen, the action becomes delete.
		assertEquals(DE.getString("ProductDetailPopup.button.delete"), textOf("#actionBtn"));
	}
}
