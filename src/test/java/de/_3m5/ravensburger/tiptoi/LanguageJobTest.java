package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.io.LanguageFileReader;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 3: a language button asks first, then writes lang.dat and reloads the UI and the catalog in that language.
 */
class LanguageJobTest extends JobTestBase {

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void chosenLanguageReloadsTextsAndCatalogAndStays() {
		click("#languageSelectorFR");
		// The confirmation popup still has the German headline: the language changes only after
		// OK.
		assertEquals(texts(Language.GERMAN).getString("Popup.ChangeLanguage.Headline"), textOf("#headline"));
		click("#okBtn");

		String downloads = texts(Language.FRENCH).getString("MainNavigation.Downloads");
		// Wait for both the French navigation text and the teaser, because the French catalog is
		// downloaded after the texts reload.
		waitUntil(() -> downloads.equals(textOf("#productsButton")) && isShown("#teaserBox"));
		assertEquals("Nouveau : Aventure au bois magique", textOf("#teaserHeadline"));
		// Each language keeps its own catalog folder, here FR_FR beside the DE_DE of the first
		// start.
		assertTrue(Files.isRegularFile(appData().resolve("FR_FR/db/tiptoi.xml")));
		assertEquals(Language.FRENCH, new LanguageFileReader().loadApplicationLanguage());

		click("#languageSelectorRU");
		click("#okBtn");
		// Russian is recognised by the root's global_ru.css stylesheet, not by a text.
		waitUntil(() -> stage().getScene().getRoot().getStylesheets().stream().anyMatch(s -> s.endsWith("/global_ru.css")));
		assertEquals(Language.RUSSIAN, new LanguageFileReader().loadApplicationLanguage());

		// back to German while the catalog server answers each file with 404 and a body: the German catalog of the
		// first start stays and is shown
		System.setProperty("tiptoi.catalog.url", shop.getUrl());
		click("#languageSelectorDE");
		click("#okBtn");
		String teaser = "Neu: Abenteuer im Zauberwald";
		String networkError = texts(Language.GERMAN).getString("Popup.Network.Headline");
		// Stop waiting on either outcome, so a network error fails the next assertion instead of
		// timing out.
		waitUntil(() -> textsOf("#teaserHeadline").contains(teaser) || textsOf("#headline").contains(networkError));
		assertEquals(List.of(teaser), textsOf("#teaserHeadline"));
	}
}
