package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.model.Language;
import java.lang.reflect.Field;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.media.MediaPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 15: the audiobook catalogue warns without a user or a rev4 pen; with both it lists, filters and shows an
 * audiobook, plays its sample and opens the shop with the user's e-mail.
 */
class AudioCatalogueJobTest extends JobTestBase {

	@BeforeAll
	static void start() {
		// Launches without a logged-in user or a plugged pen, so the first visit to the audiobooks
		// must warn about login.
		launch();
	}

	private static String text(String key) {
		return texts(Language.GERMAN).getString(key);
	}

	private static void openAudiobooks() {
		click("#productsButton");
		click("#audioBookCategory");
	}

	private static void warnsAndCloses(String key) {
		waitUntil(() -> textsOf("#warnDesc").contains(text(key)));
		click("#okBtn");
	}

	@Test
	void browseListenAndBuy() throws Exception {
		openAudiobooks();
		// The login warning comes first. Only after login, with still no pen, does the second
		// warning appear.
		warnsAndCloses("MainCategoryPage.category.audiobook.warning.login");
		login("anna@example.org");
		openAudiobooks();
		warnsAndCloses("MainCategoryPage.category.audiobook.warning.subline");

		// Once a rev4 pen is plugged in, the warning label empties and the category opens instead
		// of warning.
		plugPen("pen-rev4");
		waitUntil(() -> textsOf("#warningLabel").equals(List.of("")));
		click("#audioBookCategory");
		waitUntil(() -> textsOf("#nameLabel").equals(List.of("Geschichten", "Lieder")));
		choose(text("ProductFilter.Price.free"));
		waitUntil(() -> textsOf("#nameLabel").equals(List.of("Geschichten")));
		choose(text("ProductFilter.Price.10")); // 5 to 10 €: the 9.99 € story, not the 4.99 € songs
		assertEquals(List.of("Geschichten"), textsOf("#nameLabel"));
		// Resets the price filter before entering the category, so both stories are listed.
		choose(text("ProductFilter.Price"));
		clickText("Geschichten");
		waitUntil(() -> textsOf("#nameLabel").equals(List.of("Die kleine Raupe", "Abenteuer im Zauberwald")));
		choose(text("ProductFilter.SortByName.Ascending"));
		waitUntil(() -> textsOf("#nameLabel").equals(List.of("Abenteuer im Zauberwald", "Die kleine Raupe")));
		// Category and age combined leave one story. The age filter is reset afterwards so the
		// other story can be clicked.
		choose("Gute-Nacht-Geschichten");
		choose(text("ProductFilter.MinMaxAge.4-7"));
		waitUntil(() -> textsOf("#nameLabel").equals(List.of("Abenteuer im Zauberwald")));
		choose(text("ProductFilter.MinMaxAge"));

		clickText("Die kleine Raupe");
		assertEquals("Die kleine Raupe", textOf("#title"));
		Button play = (Button) visible("#playBtnIcon").get();
		click("#playBtnIcon");
		// without an audio device the player halts with its error, which the program logs; the popup stays usable
		MediaPlayer player = (MediaPlayer) field(field(field(play.getOnAction(), "handler"), "controller"), "mediaPlayer");
		waitUntil(() -> player.getStatus() == MediaPlayer.Status.PLAYING || player.getStatus() == MediaPlayer.Status.HALTED);
		assertTrue(isShown("#playBtn"));

		click("#addToBasketBtn");
		// The shop visit appears as a line in BROWSER_LOG. Wait until that file is no longer
		// empty.
		waitUntil(() -> BROWSER_LOG.toFile().length() > 0);
		// The e-mail is URL-encoded in the query: "@" becomes "%40".
		assertEquals(List.of(catalog.getUrl() + "/shop/1001?userEmail=anna%40example.org"), browserLog());
		assertEquals(text("Popup.BuyAudio.Headline"), textOf("#headline"));
		click("#okBtn");
		assertEquals(text("ProductFilter.empty"), textOf(".list-empty"));
	}

	/** A private field, here to reach the popup's player through the controller behind the play button's handler. */
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only fields declared on the exact runtime class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
