package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.view.HttpBrowser;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 5: the links of the header, the teaser, the login page and the info page open their URL in the browser;
 * an empty URL opens nothing. The info page (job 6) shows no update while the catalog's version is the running one.
 */
class LinksJobTest extends JobTestBase {

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void linksOpenTheirUrlInTheBrowser() throws IOException {
		TiptoiResourceBundle de = texts(Language.GERMAN);
		// A blank URL opens nothing, so it adds no browser log entry and none is expected for it.
		HttpBrowser.browse(" ", de);
		click("#contactLink");
		click("#helpLink");
		click("#teaserButton");
		click("#loginBtn");
		click("#lostPasswordLink");
		click("#registerBtn");
		click("#infoLink");
		clickText(de.getString("InfoPage.Button.Imprint"));
		clickText(de.getString("InfoPage.Button.Privacy"));
		clickText(de.getString("InfoPage.Button.EULA"));

		// The catalog's version equals the running 3.0.0, so the page reports it as recent and
		// shows no install button.
		assertEquals(MessageFormat.format(de.getString("InfoPage.ApplicationVersion.Recent"), "3.0.0"), textOf("#applicationVersion"));
		assertFalse(isShown("#installApplicationUpdateBtn"));

		List<String> expected = Stream.of("contact", "help", "lostPassword", "registration", "imprint", "privacy", "eula")
				.map(key -> de.getString("url." + key)).collect(Collectors.toCollection(ArrayList::new));
		// The teaser's link points at the catalog server's own shop path.
		expected.add(catalog.getUrl() + "/shop/1003");
		// The browser calls land asynchronously; a failed read of the log counts as "not yet".
		waitUntil(() -> {
			try {
				return browserLog().size() >= expected.size();
			} catch (IOException e) {
				return false;
			}
		});
		// Both lists are sorted, so only the set of URLs and their count are checked, not their
		// order.
		assertEquals(expected.stream().sorted().collect(Collectors.toList()), browserLog().stream().sorted().collect(Collectors.toList()));
	}
}
