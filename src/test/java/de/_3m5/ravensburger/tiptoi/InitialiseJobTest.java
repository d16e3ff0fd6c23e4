/*
 * Plugs in a rev4 pen whose log firmware line is blank and which holds two game files, confirms
 * the uninitialised popup, and waits for the firmware-installed popup. It then compares the
 * firmware file, the language info file and the German language file on the pen byte for byte with
 * the catalog and test resources, and checks the pen's top level holds just those files plus the
 * log and the system folder.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 12: an uninitialised pen is set up: firmware, language info and language file are written, game files deleted.
 */
class InitialiseJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void initialisingWritesFirmwareAndLanguageFilesAndRemovesTheGames() throws Exception {
		Path copy = penCopy("pen-rev4");
		// The firmware line becomes sixteen zero bytes; this pen must bring up the uninitialised
		// popup.
		setLogLine(copy, 1, "");
		Files.copy(STUBS.resolve("catalog/apps/Bauernhof.gme"), copy.resolve("Bauernhof.gme"));
		Files.copy(STUBS.resolve("catalog/apps/Feuerwehr.gme"), copy.resolve("Feuerwehr.gme"));
		Path pen = plugIn(copy);

		waitUntil(() -> DE.getString("Popup.StickUninitialized.Headline").equals(popupHeadline()));
		clickInPopup("#okBtn");
		waitUntil(() -> DE.getString("FirmwareInstalledPopup.Headline").equals(popupHeadline()));

		assertArrayEquals(Files.readAllBytes(STUBS.resolve("catalog/fw/Update3203L.upd")), Files.readAllBytes(pen.resolve("Update3203L.upd")));
		assertArrayEquals(resource("LanguageInfo2.txt"), Files.readAllBytes(pen.resolve("system/LanguageInfo2.txt")));
		assertArrayEquals(resource("SupperLanguage_DE.txt"), Files.readAllBytes(pen.resolve("SupperLanguage.txt")));
		// The sorted listing shows both games gone; try-with-resources closes the directory
		// stream.
		try (Stream<Path> files = Files.list(pen)) {
			List<String> names = files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
			assertEquals(List.of(".tiptoi.log", "SupperLanguage.txt", "Update3203L.upd", "system"), names);
		}
		clickInPopup("#okBtn");
		// popupHeadline is null once the popup container hides or holds fewer than two children.
		waitUntil(() -> popupHeadline() == null);
	}

	private static byte[] resource(String name) throws Exception {
		return InitialiseJobTest.class.getResourceAsStream("/firmware/" + name).readAllBytes();
	}
}
