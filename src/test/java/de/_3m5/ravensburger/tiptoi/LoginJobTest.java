/*
 * Drives the login form through the UI into two refusals, then logs in with the save-user box
 * ticked. It reads the saved user file back and checks the id and email the CRM server returned,
 * then logs out, which deletes that file. A second test calls the CRM client directly. It shows
 * that a wrong password and an unreachable gateway both throw CRMException, but with different
 * response codes. The app is launched once in @BeforeAll, so both tests share one running
 * instance.
 */
package de._3m5.ravensburger.tiptoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de._3m5.ravensburger.crm.CRMException;
import de._3m5.ravensburger.crm.CRMService.ResponseCode;
import de._3m5.ravensburger.crm.CRMUserService;
import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.io.UserFileReader;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.db.User;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 4: login against the CRM stand-in, refusals by the CRM response code, the saved user and logout.
 */
class LoginJobTest extends JobTestBase {

	/**
	 * German texts; labels and popup messages on screen are compared against these.
	 */
	private static final TiptoiResourceBundle de = texts(Language.GERMAN);

	@BeforeAll
	static void start() {
		launch();
	}

	@Test
	void userLogsInIsSavedAndLogsOut() {
		// The first click on the navigation button opens the form; the clicks on
		// "#loginBtn.button" submit it.
		click("#loginBtn");
		click("#loginBtn.button"); // empty fields go out as they are
		assertRefused();
		robot.clickOn("#loginInput").write("anna@example.org");
		robot.clickOn("#passwordInput").write("tiptoi!");
		click("#loginBtn.button");
		assertRefused();

		// Removing the last character turns "tiptoi!" into "tiptoi", the password the server
		// accepts for this account.
		robot.clickOn("#passwordInput").type(KeyCode.BACK_SPACE);
		click("#saveUserCheckBox");
		click("#loginBtn.button");
		// Polled rather than asserted once, since the login result reaches the UI later; success
		// means the teaser shows and the button now carries the logout label.
		waitUntil(() -> isShown("#teaserBox") && de.getString("MetaNavigation.Logout").equals(textOf("#loginBtn")));
		// The file exists only because the save-user box was ticked before submitting; 42 is the
		// id the server gives this account.
		User saved = new UserFileReader().loadUser();
		assertEquals(42, saved.getId());
		assertEquals("anna@example.org", saved.getEmail());

		click("#loginBtn");
		assertEquals(de.getString("MetaNavigation.Login"), textOf("#loginBtn"));
		assertFalse(Files.exists(appData().resolve("user.dat")));
	}

	/**
	 * Shared by both refusals: waits for the login error popup, checks it names ERROR_LOGIN_FAILED
	 * and closes it with OK so the form can be used again.
	 */
	private static void assertRefused() {
		waitUntil(() -> textsOf("#headline").contains(de.getString("Popup.LoginError.Headline")));
		assertEquals(de.getString("Popup.LoginError.ERROR_LOGIN_FAILED.Description"), textOf("#warnDesc"));
		click("#okBtn");
	}

	@Test
	void crmClientTellsRefusalFromDeadGateway() throws IOException {
		CRMException refused = assertThrows(CRMException.class,
				() -> new CRMUserService(crm.getUrl()).loginUser("anna@example.org", "wrong"));
		assertEquals(ResponseCode.ERROR_LOGIN_FAILED, refused.getResponseCode());

		// Binding port 0 lets the OS choose a free port; the socket closes with the block, so
		// nothing listens there and the client gets a connection failure rather than a refusal.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		CRMException down = assertThrows(CRMException.class,
				() -> new CRMUserService("http://127.0.0.1:" + port + "/amfphp/gateway.php").loginUser("anna@example.org", "tiptoi"));
		// A network failure maps to ERROR_GENERAL, which keeps it apart from ERROR_LOGIN_FAILED
		// above.
		assertEquals(ResponseCode.ERROR_GENERAL, down.getResponseCode());
	}
}
