/*
 * Parses a fixed catalog XML string and checks the settings, firmware, software version, products,
 * audios and category links. Further tests take the parsed product to show three rules. Its state
 * comes from a PC game file and a pen game file compared with the online version. Game file keys
 * compare by id and ignore the version. Versions order by number.
 */
package de._3m5.ravensburger.tiptoi.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.model.db.ProductDatabase;
import de._3m5.ravensburger.tiptoi.model.db.ProductState;
import de._3m5.ravensburger.tiptoi.model.db.Version;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The catalog as the program reads it, and the rules that the product states and game file keys follow.
 */
class ProductDatabaseReaderTest {

	/**
	 * Holds one product whose game file has id 123 and version 20240101, and one audio product
	 * 1001 in book category ac1; the assertions below refer to these values.
	 */
	private static final String CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tiptoi>"
			+ "<settings><downloadShop>true</downloadShop></settings>"
			+ "<firmware><firmware4><version>1000</version><path>http://h/fw/Update3203L.upd</path><checksum>48c</checksum></firmware4></firmware>"
			+ "<software><version>3.1.2</version></software>"
			+ "<productCategories><category id=\"pc1\"><name>Spiele</name></category></productCategories>"
			+ "<products><product><name>Zoo</name><series>Entdecken</series><minAge>4</minAge><category display=\"true\">pc1</category>"
			+ "<gameFile id=\"123\"><version>20240101</version><path>http://h/apps/Zoo.gme</path></gameFile></product></products>"
			+ "<audioCategories><category id=\"ac1\"><name>Geschichten</name><audio>true</audio><book>true</book></category></audioCategories>"
			+ "<audios><product id=\"1001\"><name>Der Ritter</name><releaseDate>01.03.2024</releaseDate><price>4.99</price>"
			+ "<category>ac1</category><audioFile><path>http://h/audio/Ritter.zip</path></audioFile></product></audios>"
			+ "</tiptoi>";

	private static ProductDatabase read() throws Exception {
		// Reads from a fresh in-memory UTF-8 stream on every call, so each test gets its own
		// database and no product state carries over.
		return new ProductDatabaseReader().readProductDatabase(new ByteArrayInputStream(CATALOG.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Sets only id and version; both other fields and an unset id are left as the constructor
	 * makes them.
	 */
	private static LocalGameFile gameFile(String id, String version) {
		LocalGameFile file = new LocalGameFile();
		file.setId(id);
		file.setVersion(version);
		return file;
	}

	@Test
	void readsTheCatalog() throws Exception {
		ProductDatabase db = read();

		assertTrue(db.getSettings().isDownloadShopAvailable());
		// The checksum "48c" is read as hexadecimal: 0x48c is 1164.
		assertEquals(0x48c, db.getFirmwares().getVersionForRevision(TiptoiRevision.REV4).getChecksum().longValue());
		assertEquals("3.1.2", db.getSoftware().getVersion().toString());
		Product product = db.getProducts().get(0);
		assertEquals("Zoo", product.getName());
		// assertSame shows the product's category entry points to the very object parsed under
		// productCategories.
		assertSame(db.getProductCategories().get(0), product.getCategories().get(0).getCategory());
		assertTrue(product.getCategories().get(0).isMainCategory());
		assertEquals("http://h/apps/Zoo.gme", product.getOnlineGameFile().getUrl());
		AudioProduct audio = db.getAudios().get(0);
		assertEquals("1001", audio.getId());
		assertTrue(audio.getCategories().get(0).getCategory().isBookCategory());
		// The price "4.99" is parsed as a float.
		assertEquals(4.99f, audio.getPrice());
		assertEquals("http://h/audio/Ritter.zip", audio.getAudioFile().getPath());
	}

	@Test
	void productStateFollowsTheFilesOnPcAndPen() throws Exception {
		Product product = read().getProducts().get(0);
		// With neither a PC nor a pen file, the state is NOT_INSTALLED.
		assertEquals(ProductState.NOT_INSTALLED, product.getState());

		// A PC file with 20230101, older than the online 20240101, gives LOCAL_UPDATE_AVAILABLE;
		// the same version gives LOCAL_INSTALLED.
		product.setLocalGameFile(gameFile("123", "20230101"));
		assertEquals(ProductState.LOCAL_UPDATE_AVAILABLE, product.getState());
		product.setLocalGameFile(gameFile("123", "20240101"));
		assertEquals(ProductState.LOCAL_INSTALLED, product.getState());

		// Once a pen file is set, getState reports the pen side, while getLocalState still gives
		// the PC result.
		product.setTiptoiGameFile(gameFile("123", "20230101"));
		assertEquals(ProductState.DEVICE_UPDATE_AVAILABLE, product.getState());
		assertEquals(ProductState.LOCAL_INSTALLED, product.getLocalState());
		product.setTiptoiGameFile(gameFile("123", "20240101"));
		assertEquals(ProductState.DEVICE_INSTALLED, product.getState());
	}

	@Test
	void gameFileKeyIgnoresTheVersion() throws Exception {
		Product product = read().getProducts().get(0);

		// Id 123 with another version shares the online key; id 124 does not.
		assertEquals(product.getOnlineGameFile().getUniqueKey(), gameFile("123", "20230101").getUniqueKey());
		assertNotEquals(product.getOnlineGameFile().getUniqueKey(), gameFile("124", "20240101").getUniqueKey());
		// Two files without an id never share a key, so unidentified files stay distinct.
		assertNotEquals(gameFile(null, null).getUniqueKey(), gameFile(null, null).getUniqueKey());
	}

	@Test
	void versionsOrderByNumberNotText() {
		// 10 is greater than 9 as a number, although "3.1..." sorts below "3.9..." as text; "3.0"
		// equals "3.0.0", so a missing part compares as zero, and null input yields null.
		assertTrue(Version.parseFromString("3.10.0").compareTo(Version.parseFromString("3.9.5")) > 0);
		assertEquals(0, Version.parseFromString("3.0").compareTo(Version.parseFromString("3.0.0")));
		assertNull(Version.parseFromString(null));
	}
}
