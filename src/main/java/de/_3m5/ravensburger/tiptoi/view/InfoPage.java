/*
 * Controller for the info page. The availableSoftwareVersion property drives the application
 * version label and the visibility of the install-update button. Its buttons forward their
 * ActionEvent to public handlers for software update, firmware update, EULA, imprint and privacy.
 * The page counts as neither a product nor a management page.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.TiptoiManager;
import de._3m5.ravensburger.tiptoi.model.db.SoftwareVersion;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class InfoPage extends BasePage {

    @FXML
    private Label applicationVersion;
    @FXML
    private Button installApplicationUpdateBtn;
    @FXML
    private Label firmwareVersion;

    @FXML
    public EventHandler<Event> onUpdateSoftware;

    public EventHandler<Event> onUpdateFirmware;

    public EventHandler<Event> onEULA;

    public EventHandler<Event> onImprint;

    public EventHandler<Event> onPrivacy;

    /**
     * Starts as null, and the listener added in initialize reacts only to later changes. The label
     * and button are therefore written only once a caller sets a value that differs from the
     * current one.
     */
    private final ObjectProperty<SoftwareVersion> availableSoftwareVersion = new SimpleObjectProperty<>(this, "availableSoftwareVersion", null);

    public ObjectProperty<SoftwareVersion> availableSoftwareVersionProperty() {
        return availableSoftwareVersion;
    }

    public SoftwareVersion getAvailableSoftwareVersion() {
        return availableSoftwareVersion.get();
    }

    public void setAvailableSoftwareVersion(final SoftwareVersion version) {
        this.availableSoftwareVersion.set(version);
    }

    @Override
    public void initialize(final URL location, final ResourceBundle resources) {
        super.initialize(location, resources);

        // Three cases are handled. A null TiptoiManager.VERSION shows the dev-build text and hides
        // the button. A newValue whose getVersion() compares greater than VERSION shows the update
        // text and the button. Anything else, including a null newValue or an equal version, shows
        // the recent text and hides the button.
        availableSoftwareVersion.addListener((observable, oldValue, newValue) -> {
            if (null == TiptoiManager.VERSION) {
                // local dev version
                applicationVersion.setText("LOCAL IDE BUILD! DO NOT PUBLISH!");
                // Setting managed to false as well as hiding the button removes it from layout, so
                // it leaves no empty gap; the other branches toggle both flags together for the
                // same reason.
                installApplicationUpdateBtn.setVisible(false);
                installApplicationUpdateBtn.setManaged(false);
            } else if (null != newValue && newValue.getVersion().compareTo(TiptoiManager.VERSION) > 0) {
                // The bundle string is a MessageFormat pattern, and the running VERSION fills its
                // argument 0.
                applicationVersion.setText(MessageFormat.format(resources.getString("InfoPage.ApplicationVersion.UpdateAvailable"), TiptoiManager.VERSION));
                installApplicationUpdateBtn.setVisible(true);
                installApplicationUpdateBtn.setManaged(true);
            } else {
                applicationVersion.setText(MessageFormat.format(resources.getString("InfoPage.ApplicationVersion.Recent"), TiptoiManager.VERSION));
                installApplicationUpdateBtn.setVisible(false);
                installApplicationUpdateBtn.setManaged(false);
            }
        });
    }

    @Override
    public boolean isProductPage() {
        return false;
    }

    @Override
    public boolean isManagementPage() {
        return false;
    }

    /**
     * The button methods below pass the raw ActionEvent to their matching handler, and an unset
     * handler ignores the click.
     */
    @FXML
    public void onInstallApplicationBtn(final ActionEvent event) {
        dispatch(onUpdateSoftware, event);
    }

    @FXML
    public void onInstallFirmwareBtn(final ActionEvent event) {
        dispatch(onUpdateFirmware, event);
    }

    @FXML
    public void onShowImprintBtn(final ActionEvent event) {
        dispatch(onImprint, event);
    }

    @FXML
    public void onShowPrivacyBtn(final ActionEvent event) {
        dispatch(onPrivacy, event);
    }

    @FXML
    public void onShowEULABtn(final ActionEvent event) {
        dispatch(onEULA, event);
    }
}
