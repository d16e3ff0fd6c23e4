/*
 * Walks the Downloads catalogue as a user would, checking the product tiles after each category
 * click, sort, age filter and search step, then opens one product's detail popup and switches it
 * to its figures view. Each step waits through waitUntil, which polls every 200 ms for up to 30
 * seconds, so tile lists that update late still pass. The filters and the search field act on the
 * same list, so the later expected lists depend on the earlier choices that are still active.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 8: Downloads -> game categories -> product list with its filters, search and empty text -> detail popup with
 * the figures view.
 */
class CatalogueJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void browseFilterSearchAndOpenTheFiguresOfAProduct() {
		click("#productsButton");
		click("#audioDataCategory");
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Bücher", "Spiele", "Puzzle & Globus")));

		clickText("Bücher");
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Unser Bauernhof", "Die Feuerwehr", "Der interaktive Globus")));
		choose(1, DE.getString("ProductFilter.SortByName.Ascending"));
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Der interaktive Globus", "Die Feuerwehr", "Unser Bauernhof")));
		choose(1, DE.getString("ProductFilter.SortByName.Descending"));
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Unser Bauernhof", "Die Feuerwehr", "Der interaktive Globus")));
		// Index 0 is the age filter box; the sort order chosen before stays, and the globus tile
		// drops out.
		choose(0, DE.getString("ProductFilter.MinAge.4"));
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Unser Bauernhof", "Die Feuerwehr")));

		robot.clickOn("#searchField").write("Traktor");
		waitUntil(() -> textsOf(".tile-name").equals(List.of("Unser Bauernhof")));
		// write appends to the field, so the search becomes "Traktorxyz", which matches nothing
		// and shows the empty text.
		robot.write("xyz");
		waitUntil(() -> textsOf(".list-empty").equals(List.of(DE.getString("ProductFilter.empty"))));
		click(".search-clear");
		// Clearing the search leaves the age filter on, so two tiles come back, not three.
		waitUntil(() -> textsOf(".tile-name").size() == 2);

		clickText("Audiodateien");
		clickText("Spiele");
		clickText("Buchstaben-Detektive");
		assertEquals("Lernspiel für Vorschulkinder", textOf("#subtitle"));
		assertEquals(DE.getString("ProductDetailPopup.button.download"), textOf("#actionBtn"));
		assertFalse(isShown("#figureImage"));
		click("#figureBtn");
		waitUntil(() -> isShown("#figureImage") && !isShown("#contentView"));
		assertEquals(DE.getString("ProductDetailPopup.button.description"), textOf("#figureBtn"));
		clickInPopup("#closeButton");
		waitUntil(() -> !isShown("#actionBtn"));
	}

	/**
	 * Picks an entry of the filter bar's combo box number index.
	 */
	private static void choose(int index, String entry) {
		// skip(index) takes the index-th ".filter" node in lookup order; with fewer boxes, get()
		// throws. Unlike the base choose(String), this clicks the box open instead of setting the
		// selection model.
		Node comboBox = robot.lookup(".filter").queryAll().stream().skip(index).findFirst().get();
		robot.clickOn(comboBox);
		clickText(entry);
	}
}
