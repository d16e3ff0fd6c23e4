/*
 * Login page controller. A login button click becomes a UserLoginEvent that carries the entered
 * name, the password and the save-user choice. The register and lost-password actions are
 * forwarded unchanged to their handlers. The page is neither a product nor a management page.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.view.event.UserLoginEvent;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

public class LoginPage extends BasePage {

    @FXML
    private Button loginBtn;
    @FXML
    private Button registerBtn;
    @FXML
    private TextField loginInput;
    @FXML
    private PasswordField passwordInput;
    @FXML
    private CheckBox saveUserCheckBox;

    public EventHandler<UserLoginEvent> onLogin;

    public EventHandler<Event> onRegister;

    public EventHandler<Event> onLostPassword;

    /**
     * This method takes a MouseEvent, so it is bound to a mouse click on a node rather than to a
     * button action.
     */
    @FXML
    public void onLostPasswordBtnClicked(final MouseEvent event) {
        dispatch(onLostPassword, event);
    }

    @FXML
    public void onLoginBtnClicked(final ActionEvent event) {
        // The incoming ActionEvent is dropped, and onLogin receives a new event built from the
        // fields' current values. Nothing is checked here, so empty input is passed on as it
        // stands.
        final UserLoginEvent userLoginEvent = new UserLoginEvent(loginInput.getText(), passwordInput.getText(), saveUserCheckBox.isSelected());
        dispatch(onLogin, userLoginEvent);
    }

    @FXML
    public void onRegistrationBtnClicked(final ActionEvent event) {
        dispatch(onRegister, event);
    }

    @Override
    public boolean isProductPage() {
        return false;
    }

    @Override
    public boolean isManagementPage() {
        return false;
    }
}
