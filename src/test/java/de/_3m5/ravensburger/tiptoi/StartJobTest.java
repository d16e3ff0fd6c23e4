/*
 * Redirects System.out into a buffer, stops the catalog server and launches with "-DEBUG", so the
 * app first shows the network warning. The test then restarts the catalog on the old port,
 * confirms the popup and waits for the start page. It checks the window style, width and icons,
 * the downloaded catalog and teaser image, and debug lines on the console and in the log file.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.stubs.CatalogServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1: with the catalog down the start warns and retries on OK; then the catalog and its images are downloaded
 * and the start page shows its teaser. The -debug flag adds debug output on the console and in the log file.
 */
class StartJobTest extends JobTestBase {

	/**
	 * Receives everything printed after System.out is replaced; autoflush makes println output
	 * visible at once.
	 */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private static int catalogPort;

	@BeforeAll
	static void start() {
		System.setOut(new PrintStream(console, true));
		// The port is read before stopping, so the catalog can return at the very URL the app
		// already uses.
		catalogPort = URI.create(catalog.getUrl()).getPort();
		catalog.stop();
		launch("-DEBUG");
	}

	@Test
	void startPageShowsTheCatalogTeaserOnceTheCatalogRuns() throws IOException {
		TiptoiResourceBundle de = texts(Language.GERMAN);
		assertEquals(de.getString("Popup.Network.Headline"), textOf("#headline"));
		// Restarted before OK is clicked, so the retry that OK triggers finds the catalog running.
		catalog = CatalogServer.start(catalogPort, STUBS.resolve("catalog"));
		click("#okBtn");

		waitUntil(() -> isShown("#teaserBox"));
		assertEquals("Neu: Abenteuer im Zauberwald", textOf("#teaserHeadline"));
		assertEquals(de.getString("MainNavigation.Downloads"), textOf("#productsButton"));
		assertEquals(StageStyle.TRANSPARENT, stage().getStyle());
		assertEquals(1026, stage().getWidth());
		assertEquals(4, stage().getIcons().size());
		assertTrue(Files.isRegularFile(appData().resolve("DE_DE/db/tiptoi.xml")));
		assertTrue(Files.isRegularFile(appData().resolve("DE_DE/db/images/teaser.png")));

		assertTrue(console.toString().contains(" DEBUG "), "debug output on the console");
		// Files.list holds the directory open, hence try-with-resources; findFirst assumes at
		// least one log file exists.
		try (Stream<Path> logs = Files.list(appData().resolve("log"))) {
			assertTrue(FileUtils.readFileToString(logs.findFirst().get().toFile(), "UTF-8").contains(" DEBUG "));
		}
	}
}
