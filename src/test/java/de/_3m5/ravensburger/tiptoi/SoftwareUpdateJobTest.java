package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.io.IOException;
import java.text.MessageFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 6 and 7: a catalog with a newer software version offers the update at start and on the info page;
 * on Linux installing it is refused by design and ends in the download warning.
 */
class SoftwareUpdateJobTest extends JobTestBase {

	private static final TiptoiResourceBundle de = texts(Language.GERMAN);

	@BeforeAll
	static void start() throws IOException {
		// The served catalog names 3.1.0, newer than the running 3.0.0.
		serveCatalogCopy(xml -> xml.replace("<version>3.0.0</version>", "<version>3.1.0</version>"));
		launch();
	}

	@Test
	void newerVersionIsOfferedAndRefusedOnLinux() {
		waitUntil(() -> textsOf("#headline").contains(de.getString("Popup.SoftwareUpdateAvailable.Headline")));
		click("#okBtn");
		// The update offered at start ends in the same download warning as the one on the info
		// page.
		assertRefused();

		click("#infoLink");
		// The info page still shows the running 3.0.0, with the note that an update exists.
		assertEquals(MessageFormat.format(de.getString("InfoPage.ApplicationVersion.UpdateAvailable"), "3.0.0"), textOf("#applicationVersion"));
		click("#installApplicationUpdateBtn");
		assertRefused();
	}

	private static void assertRefused() {
		waitUntil(() -> textsOf("#headline").contains(de.getString("Popup.LoadingError.File.Network.Headline")));
		// The warning names the software together with the new version.
		String software = de.getString("Button.tiptoiManager") + " 3.1.0";
		assertEquals(MessageFormat.format(de.getString("Popup.LoadingError.File.Network.Description"), software), textOf("#warnDesc"));
		click("#okBtn");
	}
}
