package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 11: a plugged-in pen shows on the management page and goes away when unplugged; an uninitialised pen, a pen
 * of another language and an old pen get their popups (updateTiptoiDeviceModel).
 */
class PenDetectionJobTest extends JobTestBase {

	private static final TiptoiResourceBundle DE = texts(Language.GERMAN);
	private static final TiptoiResourceBundle FR = texts(Language.FRENCH);

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void plugInShowsThePenAndUnplugClearsIt() throws Exception {
		plugIn(penCopy("pen-rev4"));
		openManagement();
		assertEquals(DE.getString("MemoryBar.tiptoi.name"), textOf("#memoryLabel"));
		// Only the localised unit after the number is checked; the free space itself depends on
		// the disk.
		assertTrue(textOf("#spaceFree").endsWith(" " + DE.getString("MemoryBar.tiptoi.freeSpace")));
		// The footer shows the serial and firmware version read from the pen's log.
		String version = MessageFormat.format(DE.getString("InfoPage.DeviceVersion.Recent"), "0007654321", "V4-1000-1");
		waitUntil(() -> version.equals(textOf("#footer #firmwareVersion")));

		// a page chosen while the one before still fades in replaces it (Manage clicked just as the pen was detected
		// left the start page under the management page, which then counted as shown)
		Node footer = visible("#footer").get();
		// Both buttons are fired in one FX call, so the management page is chosen while the start
		// page is still fading in.
		onFx(() -> Stream.of("#productsButton", "#managementButton").forEach(b -> robot.lookup(b).queryAs(RadioButton.class).fire()));
		// A new footer proves the page was rebuilt; exactly one page may be left in the container.
		waitUntil(() -> visible("#footer").filter(f -> f != footer).isPresent());
		assertEquals(1, robot.lookup("#pageContainer").queryAs(Pane.class).getChildren().size());

		unplugPen("pen-rev4");
		waitUntil(() -> isShown("#teaserHeadline") && !isShown("#memoryBar"));

		// an uninitialised pen (firmware line without a version) is offered to be set up and is not used
		Path blank = penCopy("pen-rev4");
		setLogLine(blank, 1, "");
		plugIn(blank);
		waitUntil(() -> DE.getString("Popup.StickUninitialized.Headline").equals(popupHeadline()));
		clickInPopup("#cancelBtn");
		// An uninitialised pen is not taken over: Manage still asks for a pen to be connected.
		click("#managementButton");
		assertEquals(DE.getString("ConnectPopup.tiptoi.headline"), popupHeadline());
		clickInPopup("#closeButton");
		unplugPen("pen-rev4");
	}

	@Test
	void otherLanguageSwitchesTheAppAndAnOldPenSwitchesItBackToGerman() throws Exception {
		Path french = penCopy("pen-rev2");
		// This firmware line gives the pen another language than the app's German.
		setLogLine(french, 1, "f1000");
		plugIn(french);
		waitUntil(() -> DE.getString("Popup.InvalidStickLanguage.Headline").equals(popupHeadline()));
		// The second button switches the app to the pen's language, which also writes lang.dat.
		assertEquals(DE.getString("Button.tiptoiManager"), textOf("#ok2Btn"));
		clickInPopup("#ok2Btn");
		waitUntil(() -> FR.getString("MainNavigation.Downloads").equals(textOf("#productsButton")) && popupHeadline() == null);
		assertTrue(Files.exists(appData().resolve("lang.dat")));
		unplugPen("pen-rev2");

		Path old = penCopy("pen-rev2");
		// A log cut to 32 bytes in a folder named pen-rev1 counts as an old pen; its headline is
		// French because the app is French at this point.
		Files.write(old.resolve(".tiptoi.log"), Arrays.copyOf(Files.readAllBytes(old.resolve(".tiptoi.log")), 32));
		plugIn(Files.move(old, old.resolveSibling("pen-rev1")));
		waitUntil(() -> FR.getString("Popup.OldStickLanguage.Headline").equals(popupHeadline()));
		clickInPopup("#okBtn");
		waitUntil(() -> DE.getString("MainNavigation.Downloads").equals(textOf("#productsButton")) && popupHeadline() == null);
		unplugPen("pen-rev1");
	}
}
