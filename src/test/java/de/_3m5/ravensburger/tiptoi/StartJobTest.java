package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;

import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1: the window opens, the catalog and its images are downloaded and the start page shows its teaser.
 */
class StartJobTest extends JobTestBase {

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void startPageShowsTheCatalogTeaser() {
		waitUntil(() -> isShown("#teaserBox"));
		assertEquals("Neu: Abenteuer im Zauberwald", textOf("#teaserHeadline"));
		assertEquals(texts(Language.GERMAN).getString("MainNavigation.Downloads"), textOf("#productsButton"));
		assertEquals(StageStyle.TRANSPARENT, stage().getStyle());
		assertEquals(1026, stage().getWidth());
		assertEquals(4, stage().getIcons().size());
		assertTrue(Files.isRegularFile(appData().resolve("DE_DE/db/tiptoi.xml")));
		assertTrue(Files.isRegularFile(appData().resolve("DE_DE/db/images/teaser.png")));
	}
}
