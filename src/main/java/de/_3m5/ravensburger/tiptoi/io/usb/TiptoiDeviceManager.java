/*
 * Tracks attached tip & toi pens by polling the platform's removable drives once per second and
 * publishing matches in a JavaFX observable list. The constructor picks a detector for the running
 * OS, maps the drives present at startup directly, then starts a daemon timer whose task calls
 * updateState. updateState diffs the polled drives against the previously seen set and hands each
 * difference to a TiptoiDeviceListener as a CONNECTED or REMOVED event on the JavaFX application
 * thread, where the listener changes the shared list. The set of seen drives is guarded by the
 * manager's own monitor.
 */
package de._3m5.ravensburger.tiptoi.io.usb;

import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import net.samuelcampos.usbdrivedectector.USBStorageDevice;
import net.samuelcampos.usbdrivedectector.detectors.AbstractStorageDeviceDetector;
import net.samuelcampos.usbdrivedectector.detectors.LinuxStorageDeviceDetector;
import net.samuelcampos.usbdrivedectector.events.DeviceEventType;
import net.samuelcampos.usbdrivedectector.events.USBStorageEvent;

import org.apache.logging.log4j.Logger;

/**
 * USB device manager that detects attached tip & toi devices.
 */
public class TiptoiDeviceManager {

    private static final Logger log = new LazyInstanceLogger(TiptoiDeviceManager.class);

    /**
     * Used both as the initial delay and as the period, so the first poll runs one second after
     * construction.
     */
    private static final long POLLING_INTERVAL = 1000; // 1s

    private final Timer timer;
    private final ObservableList<TiptoiDevice> devices = FXCollections.observableArrayList();
    /**
     * The listener gets this same list, so the events it handles show up in getDevices.
     */
    private final TiptoiDeviceListener listener = new TiptoiDeviceListener(devices);
    /**
     * Holds every removable drive seen in the last poll, pen or not, so the next poll can tell new
     * and vanished drives apart.
     */
    private final Set<USBStorageDevice> connectedDevices;
    private final AbstractStorageDeviceDetector detector;

    /**
     * Constructs a new tip & toi device manager.
     */
    public TiptoiDeviceManager() {

        // detect operation system and create appropriate detector implementation
        OSAbstractionLayer osAbstraction = OSAbstractionLayer.getInstance();

        if (osAbstraction.isWindows()) {

            detector = new WindowsTiptoiDeviceDetector();
        } else if (osAbstraction.isOSX()) {

            detector = new OSXTiptoiDeviceDetector();
        } else if (osAbstraction.isUnix()) {

            detector = new LinuxStorageDeviceDetector();
        } else {

            // Any platform not recognised as Windows, OS X or Unix makes construction fail.
            throw new IllegalStateException("OS is not supported by device manager.");
        }

        connectedDevices = new HashSet<USBStorageDevice>();
        // A failing first scan is only logged; the set stays empty and the first timer poll then
        // reports the drives as connected.
        try {

            List<USBStorageDevice> removableDevices = detector.getRemovableDevices();
            if (removableDevices != null && !removableDevices.isEmpty()) {

                connectedDevices.addAll(removableDevices);
            }
        } catch (Exception e) {

            log.warn("error by loading device list {}", e.getMessage());
        }

        // Startup drives are added on the constructing thread rather than through
        // Platform.runLater, so they are already in the list when the constructor returns.
        for (USBStorageDevice device : connectedDevices) {

            TiptoiDevice ttDevice = TiptoiDeviceListener.mapDevice(device);
            if (ttDevice != null) {

                log.debug("Found new Tiptoi stick {}", ttDevice);
                devices.add(ttDevice);
            }
        }

        // Daemon thread, so polling does not keep the JVM alive once other threads end.
        timer = new Timer("USB device detector", true);
        timer.scheduleAtFixedRate(new ListenerTask(), POLLING_INTERVAL, POLLING_INTERVAL);
    }

    /**
     * Updates the state of currently connected devices and fires removed/connected events.
     *
     * @param actualConnectedDevices Actual detected removable/usb devices
     */
    private void updateState(List<USBStorageDevice> actualConnectedDevices) {

        // Drives still present are removed from the argument list, so after the loop it holds only
        // new drives; e.g. seen {A, B} and polled [B, C] fires REMOVED for A, leaves [C], and the
        // seen set becomes {B, C}. The caller's list is therefore modified.
        synchronized (this) {
            Iterator<USBStorageDevice> itConnectedDevices = connectedDevices.iterator();
            while (itConnectedDevices.hasNext()) {

                USBStorageDevice device = itConnectedDevices.next();
                if (!actualConnectedDevices.contains(device)) {

                    Platform.runLater(() -> listener.usbDriveEvent(new USBStorageEvent(device, DeviceEventType.REMOVED)));
                    itConnectedDevices.remove();
                } else {

                    actualConnectedDevices.remove(device);
                }
            }

            connectedDevices.addAll(actualConnectedDevices);
        }

        // CONNECTED events are queued after the lock is released; mapping and list changes happen
        // later on the JavaFX thread.
        for (USBStorageDevice dev : actualConnectedDevices) {

            Platform.runLater(() -> listener.usbDriveEvent(new USBStorageEvent(dev, DeviceEventType.CONNECTED)));
        }
    }

    /**
     * @return The observable list of detected tip & toi devices.
     */
    public ObservableList<TiptoiDevice> getDevices() {
        return devices;
    }

    /**
     * Inner(!) timer task which performs usb/removable device detection and update call in regular intervals.
     */
    private class ListenerTask extends TimerTask {

        @Override
        public void run() {
            // Catching everything keeps polling alive: an exception escaping a java.util.Timer
            // task would cancel the timer and stop every later run.
            try {
                List<USBStorageDevice> actualConnectedDevices = detector.getRemovableDevices();
                updateState(actualConnectedDevices);
            } catch (Exception e) {

                log.error("Error while refreshing device list {}", e.getMessage());
            }
        }
    }
}
