/*
 * Drags the window, minimises and restores it, then fires the exit button, all against the single
 * Stage launched in @BeforeAll. Exit comes last, since no later step could reach the JavaFX
 * thread.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 2: the window is dragged by its drag area, minimised and closed (exit ends the JavaFX platform, so it comes last).
 */
class WindowJobTest extends JobTestBase {

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void dragMinimiseAndExitReachTheStage() throws InterruptedException {
		Stage stage = stage();
		double x = stage.getX();
		double y = stage.getY();
		robot.drag(visible("#dragArea").get()).moveBy(-60, 40).drop();
		waitUntil(() -> stage.getX() == x - 60 && stage.getY() == y + 40);

		click("#minimizeButton");
		assertTrue(stage.isIconified());
		// Restored so the exit button can then be looked up as a visible node.
		onFx(() -> stage.setIconified(false));

		// A one-element array lets the lambda hand the FX thread back to the test thread.
		Thread[] fxThread = new Thread[1];
		onFx(() -> fxThread[0] = Thread.currentThread());
		Button exit = (Button) visible("#exitButton").get();
		// Queued without waiting, because the test thread must stay free to join the FX thread,
		// which waits up to 20 seconds.
		Platform.runLater(exit::fire);
		fxThread[0].join(20000);
		assertFalse(fxThread[0].isAlive(), "Platform.exit ends the JavaFX application thread");
	}
}
