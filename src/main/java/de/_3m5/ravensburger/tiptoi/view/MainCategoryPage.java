/*
 * Product page with two categories. Audio data is always clickable, while audio books are enabled
 * only when both tiptoi4Connected and userLoggedIn are true. Changes to either property reach
 * updateAudioBookCategory on the FX thread. That method sets the disabled styling, picks which
 * handler a click on the audio book category fires, and sets the warning text.
 */
package de._3m5.ravensburger.tiptoi.view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class MainCategoryPage extends BasePage {

    @FXML
    private Label warningLabel;
    @FXML
    private VBox audioDataCategory;
    @FXML
    private VBox audioBookCategory;
    @FXML
    private VBox audioTxtContainer;
    @FXML
    private ImageView audioImg;

    public EventHandler<Event> onAudioDataCategoryClicked;
    public EventHandler<Event> onAudioBookCategoryClicked;
    public EventHandler<Event> onShowConnectionWarning;
    public EventHandler<Event> onShowLoginWarning;

    /**
     * Both flags start false, so after initialize the audio book category shows as disabled with
     * the login warning.
     */
    private final BooleanProperty tiptoi4Connected = new SimpleBooleanProperty(this, "tiptoi4Connected", false);

    public boolean isTiptoi4Connected() {
        return tiptoi4Connected.get();
    }

    public void setTiptoi4Connected(boolean flag) {
        this.tiptoi4Connected.set(flag);
    }

    public BooleanProperty tiptoi4ConnectedProperty() {
        return tiptoi4Connected;
    }

    private final BooleanProperty userLoggedIn = new SimpleBooleanProperty(this, "userLoggedIn", false);

    public boolean isUserLoggedIn() {
        return userLoggedIn.get();
    }

    public void setUserLoggedIn(boolean flag) {
        this.userLoggedIn.set(flag);
    }

    public BooleanProperty userLoggedInProperty() {
        return userLoggedIn;
    }

    @Override
    public void initialize(final URL location, final ResourceBundle resources) {
        super.initialize(location, resources);

        // This first call applies the initial values, because the listeners below fire only on
        // later changes.
        updateAudioBookCategory(isTiptoi4Connected(), isUserLoggedIn());
        // The update is posted with Platform.runLater so the flags may be set from a non-UI
        // thread. The changed flag comes from the event, while the other flag is read when the
        // runnable executes.
        tiptoi4Connected.addListener((obs, old, newValue) ->
                Platform.runLater(() -> updateAudioBookCategory(newValue, isUserLoggedIn()))
        );

        userLoggedIn.addListener((obs, old, newValue) ->
                Platform.runLater(() -> updateAudioBookCategory(isTiptoi4Connected(), newValue)));
    }

    /**
     * Example: connected true and logged in false gives disabled styling, a click that fires
     * onShowLoginWarning and the login warning text. When both are true, the styling is cleared, a
     * click fires onAudioBookCategoryClicked and the label is emptied.
     */
    private void updateAudioBookCategory(final boolean tiptoi4Connected, final boolean userloggedIn) {
        final boolean audioBookNotAvailable = !tiptoi4Connected || !userloggedIn;

        if (audioBookNotAvailable) {
            // Repeated calls can add "disabled" more than once, because the style class list
            // allows duplicates; removeAll in the other branch clears every copy.
            audioTxtContainer.getStyleClass().add("disabled");
            audioImg.getStyleClass().add("disabled");

            // A missing login wins over a missing connection, both for the click target and,
            // further down, for the warning text.
            if (!userloggedIn) {
                audioBookCategory.setOnMouseClicked(e -> dispatch(onShowLoginWarning, e));
            } else if (!tiptoi4Connected) {
                audioBookCategory.setOnMouseClicked(e -> dispatch(onShowConnectionWarning, e));
            }
        } else {
            audioTxtContainer.getStyleClass().removeAll("disabled");
            audioImg.getStyleClass().removeAll("disabled");
            audioBookCategory.setOnMouseClicked(e -> dispatch(onAudioBookCategoryClicked, e));
        }

        if (!userloggedIn) {
            warningLabel.setText(getResources().getString("MainCategoryPage.category.audiobook.warning.login"));
        } else if (!tiptoi4Connected) {
            warningLabel.setText(getResources().getString("MainCategoryPage.category.audiobook.warning.tiptoi4"));
        } else {
            warningLabel.setText("");
        }
    }

    /**
     * Audio data has no preconditions, so the FXML click is always forwarded.
     */
    @FXML
    public void onAudioDataCategoryClicked(final Event event) {
        dispatch(onAudioDataCategoryClicked, event);
    }

    @Override
    public boolean isProductPage() {
        return true;
    }

    @Override
    public boolean isManagementPage() {
        return false;
    }
}
