/*
 * Base for management list pages that tracks a connected device, a firmware collection and an
 * update count, and turns them into footer text and an update banner. A change to either the
 * device or the collection property runs updateDeviceStatus, which compares the collection's
 * version for the device revision with the device's firmware version and picks one of three footer
 * messages. A change to the update count runs updateUpdateStatus, which shows or hides the update
 * container and fires onUpdateAvailable. Listeners are attached only in initialize, so a device or
 * collection set before it runs is not shown until one of them changes again.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.db.FirmwareCollection;
import de._3m5.ravensburger.tiptoi.model.db.FirmwareVersion;
import de._3m5.ravensburger.tiptoi.view.component.ManagementFooter;
import de._3m5.ravensburger.tiptoi.view.component.Tile;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public abstract class BaseManagementListPage<T, S extends Tile> extends TileListPage<T, S> {
    @FXML
    protected ManagementFooter footer;
    @FXML
    protected VBox updateContainer;
    @FXML
    protected Label updateCounter;
    @FXML
    protected Button updateButton;

    /**
     * Handlers handed to dispatch: onUpdateAvailable from updateUpdateStatus when the count is
     * positive, onUpdateDevice from installUpdates.
     */
    public EventHandler<ActionEvent> onUpdateAvailable;
    public EventHandler<ActionEvent> onUpdateDevice;

    /**
     * Null means no device is connected; updateDeviceStatus then shows the not-connected footer
     * text.
     */
    private final ObjectProperty<TiptoiDevice> currentTiptoiDevice = new SimpleObjectProperty<>(this, "currentTiptoiDevice", null);

    public ObjectProperty<TiptoiDevice> currentTiptoiDeviceProperty() {
        return currentTiptoiDevice;
    }

    public TiptoiDevice getCurrentTiptoiDevice() {
        return currentTiptoiDevice.get();
    }

    public void setCurrentTiptoiDevice(final TiptoiDevice deviceInfo) {
        this.currentTiptoiDevice.set(deviceInfo);
    }

    private final ObjectProperty<FirmwareCollection> availableFirmwareCollection = new SimpleObjectProperty<>(this, "availableFirmwareCollection", null);

    public ObjectProperty<FirmwareCollection> availableFirmwareCollectionProperty() {
        return availableFirmwareCollection;
    }

    public FirmwareCollection getAvailableFirmwareCollection() {
        return availableFirmwareCollection.get();
    }

    public void setAvailableFirmwareCollection(final FirmwareCollection firmwareCollection) {
        this.availableFirmwareCollection.set(firmwareCollection);
    }

    /**
     * Number of available updates; drives the banner's visibility and its counter text.
     */
    private final IntegerProperty availableUpdates = new SimpleIntegerProperty(this, "availableUpdates", 0);

    public IntegerProperty availableUpdatesProperty() {
        return availableUpdates;
    }

    public int getAvailableUpdates() {
        return availableUpdates.get();
    }

    public void setAvailableUpdates(int availableUpdates) {
        this.availableUpdates.set(availableUpdates);
    }

    @Override
    public void initialize(final URL url, final ResourceBundle bundle) {
        super.initialize(url, bundle);

        // Each listener pairs the new value with the current value of the other property, so
        // either change recomputes the footer from both.
        currentTiptoiDevice.addListener((observable, oldValue, newValue) -> updateDeviceStatus(newValue, getAvailableFirmwareCollection()));
        availableFirmwareCollection.addListener((observable, oldValue, newValue) -> updateDeviceStatus(getCurrentTiptoiDevice(), newValue));
        availableUpdates.addListener((observable, oldValue, newValue) -> updateUpdateStatus(newValue));

        // Hides the banner at start regardless of the stored count, because the listener only
        // fires on a later change.
        updateUpdateStatus(0);
    }

    private void updateUpdateStatus(final Number updatesAvailable) {
        // Runs on the JavaFX Application Thread so the nodes can be updated even when the property
        // changes on another thread.
        Platform.runLater(() -> {
            // A null value counts as zero, and zero or negative counts hide the banner.
            final int updates = updatesAvailable != null ? updatesAvailable.intValue() : 0;
            if (updates > 0) {
                updateContainer.setVisible(true);

                // A count of 1 uses the singular key; a count of 3 uses the plural key with 3
                // passed as the format argument.
                final String resourceKey = updates == 1 ? "ProductManList.amountOfUpdates.singular" : "ProductManList.amountOfUpdates";
                updateCounter.setText(MessageFormat.format(getResources().getString(resourceKey), updates));
                // Fires on every change to a positive count, so going from 2 to 3 dispatches
                // again.
                dispatch(onUpdateAvailable, null);
            } else {
                updateContainer.setVisible(false);
            }
        });
    }

    private void updateDeviceStatus(final TiptoiDevice device, final FirmwareCollection firmwareCollection) {
        boolean updateAvailable = false;
        if (null == device) {
            // no device connected
            Platform.runLater(() -> footer.setFirmwareVersion(getResources().getString("InfoPage.DeviceVersion.NotConnected")));
            return;
        }

        // With no collection, or no version for this revision, updateAvailable stays false and the
        // Recent text is shown.
        if (null != firmwareCollection) {
            final FirmwareVersion fwVersion = firmwareCollection.getVersionForRevision(device.getRevision());
            // Strictly greater: a collection version of 5 against device firmware 4 shows
            // UpdateAvailable, while equal versions show Recent.
            if (null != fwVersion && fwVersion.getVersion() > device.getFirmwareVersion()) {
                updateAvailable = true;
            }
        }

        final String serialNumber = device.getSerialNumber();
        final String firmwareVersionString = ResourceHelper.getFirmwareVersionString(device);
        if (updateAvailable) {
            Platform.runLater(() -> footer.setFirmwareVersion(MessageFormat.format(getResources().getString("InfoPage.DeviceVersion.UpdateAvailable"), serialNumber, firmwareVersionString)));
        } else {
            Platform.runLater(() -> footer.setFirmwareVersion(MessageFormat.format(getResources().getString("InfoPage.DeviceVersion.Recent"), serialNumber, firmwareVersionString)));
        }
    }

    /**
     * Button handler that forwards its event to onUpdateDevice.
     */
    @FXML
    protected void installUpdates(final ActionEvent event) {
        dispatch(onUpdateDevice, event);
    }

    /**
     * Fixed flags marking this page as a management page rather than a product page.
     */
    @Override
    public boolean isProductPage() {
        return false;
    }

    @Override
    public boolean isManagementPage() {
        return true;
    }
}
