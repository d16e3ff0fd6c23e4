package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.fail;

import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.stubs.CatalogServer;
import de._3m5.ravensburger.tiptoi.stubs.CrmGateway;
import de._3m5.ravensburger.tiptoi.stubs.ShopServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the stand-in servers in this JVM, points the program at them with its settings and a scratch user.home,
 * and starts the real TiptoiManager as its main does. Each test class runs in its own JVM (surefire reuseForks=false).
 */
public abstract class JobTestBase {

	/**
	 * Resolved against the working directory the tests run in.
	 */
	protected static final Path STUBS = Paths.get("stubs").toAbsolutePath();
	/**
	 * Both environment variables are required. Without them Paths.get gets null and class
	 * initialisation fails.
	 */
	protected static final Path PEN_ROOT = Paths.get(System.getenv("TIPTOI_PEN_ROOT"));
	protected static final Path BROWSER_LOG = Paths.get(System.getenv("TIPTOI_BROWSER_LOG"));

	protected static final FxRobot robot = new FxRobot();
	protected static CatalogServer catalog;
	protected static ShopServer shop;
	protected static CrmGateway crm;
	protected static Path home;

	@BeforeAll
	static void startStandIns() throws IOException {
		// Port 0 lets each server pick a free port, and getUrl reports it. The properties must be
		// set before launch.
		catalog = CatalogServer.start(0, STUBS.resolve("catalog"));
		shop = ShopServer.start(0);
		crm = CrmGateway.start(0, STUBS.resolve("crm/users.txt"));
		System.setProperty("tiptoi.catalog.url", catalog.getUrl());
		System.setProperty("tiptoi.shop.url", shop.getUrl());
		System.setProperty("tiptoi.crm.url", crm.getUrl());
		home = Files.createTempDirectory("tiptoi-home");
		// Redirecting user.home puts the program's data folder (appData) into a fresh temporary
		// directory.
		System.setProperty("user.home", home.toString());
		// Empties the pen root so no pen left from an earlier run is detected.
		FileUtils.deleteDirectory(PEN_ROOT.toFile());
		Files.createDirectories(PEN_ROOT);
		Files.deleteIfExists(BROWSER_LOG);
	}

	/**
	 * Starts the program as its main does and waits for the start page.
	 */
	protected static void launch(String... args) {
		Thread main = new Thread(() -> TiptoiManager.main(args), "main");
		// A daemon thread, so a main that is still running does not keep the JVM alive after the
		// tests.
		main.setDaemon(true);
		main.start();
		// The program opens either on its start page or with a warning.
		waitUntil(() -> isShown("#teaserHeadline") || isShown("#warnDesc"));
	}

	/**
	 * Serves a copy of the stand-in catalog whose German product database is changed by the given edit.
	 */
	protected static void serveCatalogCopy(UnaryOperator<String> editGermanDb) throws IOException {
		Path copy = Files.createTempDirectory("catalog");
		FileUtils.copyDirectory(STUBS.resolve("catalog").toFile(), copy.toFile());
		Path db = copy.resolve("db/tiptoi3_de_de.xml");
		Files.writeString(db, editGermanDb.apply(Files.readString(db)));
		// The new server gets a new port, so the property is set again. This must happen before
		// launch.
		catalog.stop();
		catalog = CatalogServer.start(0, copy);
		System.setProperty("tiptoi.catalog.url", catalog.getUrl());
	}

	protected static Path appData() {
		return home.resolve(".RavensburgerTipToi3");
	}

	protected static TiptoiResourceBundle texts(Language language) {
		try {
			return new TiptoiResourceBundle(language);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Path plugPen(String name) throws IOException {
		return plugIn(penCopy(name));
	}

	protected static void unplugPen(String name) throws IOException {
		FileUtils.deleteDirectory(PEN_ROOT.resolve(name).toFile());
	}

	protected static List<String> browserLog() throws IOException {
		return Files.exists(BROWSER_LOG) ? Files.readAllLines(BROWSER_LOG) : List.of();
	}

	protected static Stage stage() {
		// The first Stage among the open windows. Throws if none is open.
		return (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage).findFirst().orElseThrow();
	}

	protected static Optional<Node> visible(String query) {
		return robot.lookup(query).queryAll().stream().filter(JobTestBase::treeVisible).findFirst();
	}

	/**
	 * A node counts as visible only when it and every ancestor are visible and it belongs to a
	 * scene.
	 */
	private static boolean treeVisible(Node node) {
		for (Node n = node; n != null; n = n.getParent()) {
			if (!n.isVisible()) {
				return false;
			}
		}
		return node.getScene() != null;
	}

	protected static boolean isShown(String query) {
		return visible(query).isPresent();
	}

	/**
	 * The texts of all visible labelled nodes with this query, e.g. the headlines of the shown popups.
	 */
	protected static List<String> textsOf(String query) {
		// Nodes that are not Labeled are skipped, so the list can be shorter than the lookup's
		// result.
		return robot.lookup(query).queryAll().stream().filter(JobTestBase::treeVisible)
				.filter(n -> n instanceof Labeled).map(n -> ((Labeled) n).getText()).collect(Collectors.toList());
	}

	protected static String textOf(String query) {
		waitUntil(() -> isShown(query));
		return ((Labeled) visible(query).get()).getText();
	}

	protected static void click(String query) {
		waitUntil(() -> isShown(query));
		robot.clickOn(visible(query).get());
		WaitForAsyncUtils.waitForFxEvents();
	}

	protected static void clickText(String text) {
		waitUntil(() -> robot.lookup(text).queryAll().stream().anyMatch(JobTestBase::treeVisible));
		robot.clickOn(robot.lookup(text).queryAll().stream().filter(JobTestBase::treeVisible).findFirst().get());
		WaitForAsyncUtils.waitForFxEvents();
	}

	protected static void onFx(Runnable runnable) {
		Platform.runLater(runnable);
		WaitForAsyncUtils.waitForFxEvents();
	}

	protected static void waitUntil(BooleanSupplier condition) {
		// Polls every 200 ms for at most 30 s, then fails the test.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// FX events are flushed before each check, so the condition sees the current scene.
			WaitForAsyncUtils.waitForFxEvents();
			if (condition.getAsBoolean()) {
				return;
			}
			WaitForAsyncUtils.sleep(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		fail("condition not met in time");
	}

	/**
	 * Logs in through the login page with the stand-in password (stubs/crm/users.txt) and waits until it is done.
	 */
	protected static void login(String email) {
		click("#loginBtn");
		click("#loginInput"); // the login page comes in after the fade of the page before
		robot.write(email);
		robot.clickOn("#passwordInput").write("tiptoi").type(KeyCode.ENTER);
		waitUntil(() -> textsOf("#loginBtn").contains(texts(Language.GERMAN).getString("MetaNavigation.Logout")));
	}

	/**
	 * Chooses the entry with this label in the shown filter box that offers it.
	 */
	protected static void choose(String label) {
		waitUntil(() -> robot.lookup(".filter").queryAll().stream().anyMatch(n -> treeVisible(n) && labels(n).contains(label)));
		ComboBox<?> box = (ComboBox<?>) robot.lookup(".filter").queryAll().stream()
				.filter(n -> treeVisible(n) && labels(n).contains(label)).findFirst().get();
		// Selects through the selection model on the FX thread rather than clicking the drop-down.
		// With duplicate labels, the first one is taken.
		onFx(() -> box.getSelectionModel().select(labels(box).indexOf(label)));
	}

	private static List<String> labels(Node comboBox) {
		// Items are compared by their String.valueOf text.
		return ((ComboBox<?>) comboBox).getItems().stream().map(String::valueOf).collect(Collectors.toList());
	}

	/**
	 * Copies a stand-in pen beside TIPTOI_PEN_ROOT, to be changed before plugIn plugs it in.
	 */
	protected static Path penCopy(String name) throws IOException {
		// The copy lives beside PEN_ROOT, outside the folder the program watches, and replaces any
		// earlier copy of the same name.
		Path pen = PEN_ROOT.resolveSibling("pen-copies").resolve(name);
		FileUtils.deleteDirectory(pen.toFile());
		FileUtils.copyDirectory(STUBS.resolve(name).toFile(), pen.toFile());
		return pen;
	}

	/**
	 * Plugs a pen copy in with one rename, so that the detector never sees it half copied.
	 */
	protected static Path plugIn(Path pen) throws IOException {
		// A move on the same file system is one rename. It throws if a pen of that name is already
		// plugged in.
		return Files.move(pen, PEN_ROOT.resolve(pen.getFileName()));
	}

	/**
	 * Writes line 0-3 (serial, firmware, language, chip) of the pen's 16-byte-line .tiptoi.log.
	 */
	protected static void setLogLine(Path pen, int line, String text) throws IOException {
		byte[] log = Files.readAllBytes(pen.resolve(".tiptoi.log"));
		java.util.Arrays.fill(log, line * 16, line * 16 + 16, (byte) 0);
		// ISO-8859-1 gives one byte per character.
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		System.arraycopy(bytes, 0, log, line * 16, bytes.length);
		Files.write(pen.resolve(".tiptoi.log"), log);
	}

	/**
	 * Writes a stand-in game file (stubs/catalog/apps) with another 8-digit version and a fitting checksum.
	 */
	protected static void writeGame(Path target, String catalogFile, String version) throws IOException {
		byte[] gme = Files.readAllBytes(STUBS.resolve("catalog/apps").resolve(catalogFile));
		// The 8 version bytes sit at offset 0x50. A version shorter than 8 characters makes
		// arraycopy throw.
		System.arraycopy(version.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, gme, 0x50, 8);
		int sum = 0;
		// The checksum is the sum of every byte except the last four, each taken unsigned. Bytes
		// 0x01 and 0xFF add up to 256.
		for (int i = 0; i < gme.length - 4; i++) {
			sum += gme[i] & 0xFF;
		}
		// Stored little-endian in the last four bytes, so 256 becomes 00 01 00 00.
		java.nio.ByteBuffer.wrap(gme, gme.length - 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(sum);
		Files.write(target, gme);
	}

	/**
	 * Opens the management page as a user would and waits until it shows the plugged-in pen.
	 */
	protected static void openManagement() {
		click("#managementButton");
		waitUntil(() -> isShown("#footer"));
	}

	/**
	 * Goes Downloads -> Audiodateien -> category -> product and waits for the product's detail popup.
	 */
	protected static void openProduct(String category, String product) {
		click("#productsButton");
		click("#audioDataCategory");
		clickText(category);
		clickText(product);
		waitUntil(() -> isShown("#actionBtn"));
	}

	/**
	 * The headline of the topmost popup, null when none is shown.
	 */
	protected static String popupHeadline() {
		return inTopPopup(".headline").map(n -> ((Labeled) n).getText()).orElse(null);
	}

	/**
	 * Waits for the topmost popup to hold a node with this query and clicks it.
	 */
	protected static void clickInPopup(String query) {
		waitUntil(() -> inTopPopup(query).isPresent());
		robot.clickOn(inTopPopup(query).get());
		WaitForAsyncUtils.waitForFxEvents();
	}

	private static Optional<Node> inTopPopup(String query) {
		javafx.scene.layout.Pane container = robot.lookup("#popupContainer").query();
		List<Node> popups = new java.util.ArrayList<>(container.getChildren());
		// The container always holds the page as its first child. Fewer than two children, or a
		// hidden container, means no popup is shown.
		if (!container.isVisible() || popups.size() < 2) {
			return Optional.empty();
		}
		// The last child is the popup on top.
		return robot.from(popups.get(popups.size() - 1)).lookup(query).queryAll().stream()
				.filter(JobTestBase::treeVisible).findFirst();
	}

	/**
	 * Ends the JavaFX platform as the program's exit button does and waits for its thread: a JVM that exits under a
	 * running GTK loop may crash in GtkApplication._runLoop.
	 */
	@org.junit.jupiter.api.AfterAll
	static void exitPlatform() throws InterruptedException {
		// Waits up to 20 s for the FX thread to end after exit, so the JVM does not exit while the
		// loop still runs.
		Platform.exit();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("JavaFX Application Thread")) {
				thread.join(20000);
			}
		}
	}
}
