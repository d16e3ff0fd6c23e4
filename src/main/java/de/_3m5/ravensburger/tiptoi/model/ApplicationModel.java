/*
 * Holds state shared across the UI as JavaFX properties so controllers can bind to or listen on
 * it. Each property follows the JavaFX pattern of an xxxProperty accessor plus get and set
 * wrappers over the same property object, and passes this model and its name as bean and property
 * name. Most values start empty or false and change only through their setters. Only the login
 * flag is derived: the constructor binds it to whether a user is set.
 */
package de._3m5.ravensburger.tiptoi.model;

import de._3m5.ravensburger.tiptoi.model.db.ProductDatabase;
import de._3m5.ravensburger.tiptoi.model.db.User;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

/**
 * Application model which is basically passed to every controller.
 */
public class ApplicationModel {

    /**
     * Plain field, unlike the rest: changing it notifies no listener.
     */
    private Language language;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    /**
     * Null until set; getProductDatabase returns whatever was set, with no lookup.
     */
    private final ObjectProperty<ProductDatabase> productDatabase = new SimpleObjectProperty<>(this, "productDatabase");

    public ObjectProperty<ProductDatabase> productDatabaseProperty() {

        return productDatabase;
    }

    public ProductDatabase getProductDatabase() {

        return productDatabase.get();
    }

    public void setProductDatabase(ProductDatabase productDatabase) {

        this.productDatabase.set(productDatabase);
    }

    /**
     * The property holds a list rather than being one, so its listeners fire only when a different
     * list is set, not when elements of the current list change.
     */
    private final ObjectProperty<ObservableList<BreadcrumbElement>> breadcrumbElements = new SimpleObjectProperty<>(this, "breadcrumbElements");

    public ObjectProperty<ObservableList<BreadcrumbElement>> breadcrumbElementsProperty() {

        return breadcrumbElements;
    }

    public ObservableList<BreadcrumbElement> getBreadcrumbElements() {

        return breadcrumbElements.get();
    }

    public void setBreadcrumbElements(ObservableList<BreadcrumbElement> breadcrumbElements) {

        this.breadcrumbElements.set(breadcrumbElements);
    }

    /**
     * Null until setDevices is called; the model creates no list of its own.
     */
    private final ObjectProperty<ObservableList<TiptoiDevice>> devices = new SimpleObjectProperty<>(this, "devices");

    public ObjectProperty<ObservableList<TiptoiDevice>> devicesProperty() {

        return devices;
    }

    public ObservableList<TiptoiDevice> getDevices() {

        return devices.get();
    }

    public void setDevices(ObservableList<TiptoiDevice> devices) {

        this.devices.set(devices);
    }

    /**
     * Independent of devices: setting it does not check that the device is in that list.
     */
    private final ObjectProperty<TiptoiDevice> currentDevice = new SimpleObjectProperty<>(this, "currentDevice");

    public ObjectProperty<TiptoiDevice> currentDeviceProperty() {

        return currentDevice;
    }

    public TiptoiDevice getCurrentDevice() {

        return currentDevice.get();
    }

    public void setCurrentDevice(TiptoiDevice device) {

        this.currentDevice.set(device);
    }

    /**
     * Both connection flags start false and change only through their setters; nothing here
     * derives them from devices.
     */
    private final BooleanProperty tiptoiConnected = new SimpleBooleanProperty(this, "tiptoiConnected", false);

    public BooleanProperty tiptoiConnectedProperty() {

        return tiptoiConnected;
    }

    public boolean isTiptoiConnected() {

        return tiptoiConnected.get();
    }

    public void setTiptoiConnected(boolean tiptoiConnected) {

        this.tiptoiConnected.set(tiptoiConnected);
    }

    private final BooleanProperty tiptoi4Connected = new SimpleBooleanProperty(this, "tiptoi4Connected", false);

    public BooleanProperty tiptoi4ConnectedProperty() {

        return tiptoi4Connected;
    }

    public boolean isTiptoi4Connected() {

        return tiptoi4Connected.get();
    }

    public void setTiptoi4Connected(boolean tiptoi4Connected) {

        this.tiptoi4Connected.set(tiptoi4Connected);
    }

    /**
     * Starts at 0; any int is stored as given, with no range check.
     */
    private final IntegerProperty currentDeviceUpdates = new SimpleIntegerProperty(this, "currentDeviceUpdates", 0);

    public IntegerProperty currentDeviceUpdatesProperty() {

        return currentDeviceUpdates;
    }

    public int getCurrentDeviceUpdates() {

        return currentDeviceUpdates.get();
    }

    public void setCurrentDeviceUpdates(int currentDeviceUpdates) {

        this.currentDeviceUpdates.set(currentDeviceUpdates);
    }

    /**
     * Null means no user; userLoggedIn follows this value.
     */
    private final ObjectProperty<User> currentUser = new SimpleObjectProperty<>(this, "currentUser", null);

    public ObjectProperty<User> currentUserProperty() {

        return currentUser;
    }

    public User getCurrentUser() {

        return currentUser.get();
    }

    public void setCurrentUser(User user) {

        currentUser.set(user);
    }

    /**
     * Bound in the constructor, so setUserLoggedIn must not be called: JavaFX rejects set on a
     * bound property with a RuntimeException.
     */
    private final BooleanProperty userLoggedIn = new SimpleBooleanProperty(this, "userLoggedIn", false);

    public BooleanProperty userLoggedInProperty() {

        return userLoggedIn;
    }

    public boolean isUserLoggedIn() {

        return userLoggedIn.get();
    }

    /**
     * The login state is changed through setCurrentUser instead.
     */
    public void setUserLoggedIn(boolean loggedIn) {

        this.userLoggedIn.set(loggedIn);
    }

    /**
     * Like the other list-valued properties, null until a list is set.
     */
    private final ObjectProperty<ObservableList<TiptoiAudioContentLicenseType>> licenses = new SimpleObjectProperty<>(this, "licenses");

    public ObjectProperty<ObservableList<TiptoiAudioContentLicenseType>> licensesProperty() {

        return licenses;
    }

    public ObservableList<TiptoiAudioContentLicenseType> getLicenses() {

        return licenses.get();
    }

    public void setLicenses(ObservableList<TiptoiAudioContentLicenseType> licenses) {

        this.licenses.set(licenses);
    }

    public ApplicationModel() {

        // Binding here, before any user is set, makes userLoggedIn false at start and true
        // whenever currentUser is non-null.
        userLoggedIn.bind(currentUser.isNotNull());
    }
}
