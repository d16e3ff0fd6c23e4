package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.model.Language;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiAudioContentLicenseClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenFileInstanceClientService;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 17: only licensed audiobooks are listed; adding one binds its licence to the pen, writes the key file and copies
 * its files onto the pen with pen file instances; deleting it undoes that.
 */
class AudioManagementJobTest extends JobTestBase {

	/**
	 * Serial of the pen-rev4 copy. The licence binding and the key file header must both carry it.
	 */
	private static final String SERIAL = "0007654321";

	/**
	 * The edited catalog must be served before launch, because the program reads the catalog URL
	 * property only when it starts.
	 */
	@BeforeAll
	static void start() throws IOException {
		// the songs come as one file instead of a zip
		serveCatalogCopy(xml -> xml.replace("@BASE@/audio/Piratenlieder.zip", "@BASE@/audio/sample.wav"));
		launch();
	}

	private static String text(String key) {
		return texts(Language.GERMAN).getString(key);
	}

	private static void openAudioManagement() {
		click("#managementButton");
		choose(text("ProductFilter.ProductType.Audio"));
	}

	/** Hovers the tile of the audiobook and clicks its add or delete button. */
	private static void hoverButton(String audiobook) {
		// Hovering reveals the tile's button. It has the same id whether it adds or deletes.
		robot.moveTo(audiobook);
		click("#hoverBtn1");
	}

	@Test
	void addAndDeleteLicensedAudiobook() throws Exception {
		TiptoiAudioContentLicenseClientService licences = new TiptoiAudioContentLicenseClientService(shop.getUrl());
		TiptoiPenFileInstanceClientService files = new TiptoiPenFileInstanceClientService(shop.getUrl());
		login("anna@example.org");
		Path pen = plugPen("pen-rev4");
		click("#productsButton");
		waitUntil(() -> textsOf("#warningLabel").equals(List.of(""))); // the pen is assigned to the user
		openAudioManagement();
		// No licence exists yet, so no audiobook is listed.
		assertEquals(text("ProductFilter.empty"), textOf(".list-empty"));

		// The licence is created directly at the shop service. Opening the list again makes the
		// program fetch licences anew.
		TiptoiAudioContentLicenseType licence = licences.createAudioContentLicense(1001, 42, null);
		click("#productsButton");
		openAudioManagement();
		waitUntil(() -> textsOf("#nameLabel").equals(List.of("Die kleine Raupe")));
		hoverButton("Die kleine Raupe");
		click("#okBtn"); // transfer complete
		assertEquals(SERIAL, licences.getAudioContentLicense(licence.getId()).getTiptoiPenSerialNumber());
		// The key file holds a header line with the serial, then one "licence-id product-id" line
		// per bound licence. For example, licence 7 gives "TIPTOI-KEY 0007654321\n7 1001\n".
		assertEquals("TIPTOI-KEY " + SERIAL + "\n" + licence.getId() + " 1001\n", Files.readString(pen.resolve("system/.tiptoi.key")));
		Set<String> ravs = Set.of("Die_kleine_Raupe.rav", "Die_kleine_Raupe_2.rav");
		assertEquals(ravs, Set.of(pen.resolve("stories").toFile().list()));
		assertEquals(ravs, penFileInstances(files));

		hoverButton("Die kleine Raupe");
		// Deleting runs in the background. Wait on the service's pen file instances before
		// checking the pen's folder.
		waitUntil(() -> penFileInstances(files).isEmpty());
		assertEquals(0, pen.resolve("stories").toFile().list().length);
		assertNull(licences.getAudioContentLicense(licence.getId()).getTiptoiPenSerialNumber());
		// Only the header line remains once the licence is unbound.
		assertEquals("TIPTOI-KEY " + SERIAL + "\n", Files.readString(pen.resolve("system/.tiptoi.key")));

		// a single file goes into the songs folder, which the pen does not have yet
		licences.createAudioContentLicense(1002, 42, null);
		click("#productsButton");
		openAudioManagement();
		waitUntil(() -> textsOf("#nameLabel").contains("Piratenlieder"));
		hoverButton("Piratenlieder");
		waitUntil(() -> text("SynchroCompletePopup.Headline").equals(popupHeadline()));
		click("#okBtn");
		assertArrayEquals(Files.readAllBytes(STUBS.resolve("catalog/audio/sample.wav")), Files.readAllBytes(pen.resolve("songs/sample.wav")));

		// a copy that fails (a folder in the way on the pen) is reported, and the file stays on the PC
		Files.createDirectories(pen.resolve("stories/Die_kleine_Raupe.rav"));
		hoverButton("Die kleine Raupe");
		waitUntil(() -> text("Popup.LoadingError.File.Tiptoi.Headline").equals(popupHeadline()));
		// The failed copy leaves the PC file under the product's audio folder.
		assertTrue(Files.isRegularFile(appData().resolve("DE_DE/db/audios/Die kleine Raupe/Die_kleine_Raupe.rav")));
	}

	private static Set<String> penFileInstances(TiptoiPenFileInstanceClientService files) {
		// Wraps the checked exception so this can be called inside a BooleanSupplier given to
		// waitUntil.
		try {
			return files.getTiptoiPenFileInstances(SERIAL).getElemts().stream()
					.map(TiptoiPenFileInstanceType::getFilename).collect(Collectors.toSet());
		} catch (TiptoiServiceException e) {
			throw new IllegalStateException(e);
		}
	}
}
