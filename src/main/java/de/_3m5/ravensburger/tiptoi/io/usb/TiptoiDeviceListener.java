/*
 * Keeps a shared collection of tip & toi devices in step with USB storage attach and detach
 * events. A CONNECTED event is turned into a TiptoiDevice by mapDevice, which accepts a drive only
 * when reading .tiptoi.log from its root yields at least one chunk; that device then joins the
 * collection. A REMOVED event finds the entry whose root directory equals the detached drive's
 * root and drops it. mapDevice is package-visible, so the device manager can also map drives found
 * at startup without going through an event.
 */
package de._3m5.ravensburger.tiptoi.io.usb;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.samuelcampos.usbdrivedectector.USBStorageDevice;
import net.samuelcampos.usbdrivedectector.events.DeviceEventType;
import net.samuelcampos.usbdrivedectector.events.IUSBDriveListener;
import net.samuelcampos.usbdrivedectector.events.USBStorageEvent;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

/**
 * USB device event listener implementation for tip & toi devices.
 */
public class TiptoiDeviceListener implements IUSBDriveListener {

    /**
     * Name of the file expected in a pen's root; its readable presence is what marks a drive as
     * tip & toi, here and in the platform detectors.
     */
    static final String TIPTOI_LOG_FILE = ".tiptoi.log";

    private static final Logger log = new LazyInstanceLogger(TiptoiDeviceListener.class);

    /**
     * Kept by reference, so the caller's collection (in the manager, an observable list) is
     * changed directly.
     */
    private final Collection<TiptoiDevice> devices;

    /**
     * Constructs a new device listener that registers new tip & toi devices in the given device list and removes
     * detached devices from it.
     *
     * @param devices Device list to reflect attached tip & toi device state
     */
    protected TiptoiDeviceListener(Collection<TiptoiDevice> devices) {

        this.devices = devices;
    }

    @Override
    public void usbDriveEvent(USBStorageEvent event) {

        DeviceEventType eventTyp = event.getEventType();
        if (DeviceEventType.CONNECTED == eventTyp) {

            USBStorageDevice device = event.getStorageDevice();
            TiptoiDevice ttDevice = mapDevice(device);
            if (ttDevice != null) {

                log.debug("Found new Tiptoi stick {}", ttDevice);
                devices.add(ttDevice);
            }

        } else if (DeviceEventType.REMOVED == eventTyp) {

            USBStorageDevice device = event.getStorageDevice();

            // Removal matches on root directory because the event carries the library device, not
            // the TiptoiDevice built at connect time; only the first match is removed.
            File rootFile = device.getRootDirectory();
            TiptoiDevice ttDevice = null;
            for (TiptoiDevice ttd : devices) {

                if (ttd.getRootFile().equals(rootFile)) {

                    ttDevice = ttd;
                    break;
                }
            }

            if (ttDevice != null) {

                devices.remove(ttDevice);
                log.debug("Removed Tiptoi stick {}", ttDevice);
            }
        }
    }

    /**
     * Returns null when the log file is missing, unreadable or empty, so callers must check the
     * result before adding it.
     */
    static TiptoiDevice mapDevice(USBStorageDevice device) {

        File rootFile = device.getRootDirectory();

        List<String> logFileLines = identifyTipToi(rootFile);

        if (!logFileLines.isEmpty()) {

            String displayName = device.getSystemDisplayName();
            // Falls back to the device name when the system gives no display name, either null or
            // an empty string.
            if (displayName == null || displayName.isEmpty()) {

                displayName = device.getDeviceName();
            }
            return new TiptoiDevice(rootFile, displayName, logFileLines);
        }
        return null;
    }

    /**
     * Reads the log in 16-byte chunks, each chunk becoming one trimmed string; any read failure
     * yields an empty list, which mapDevice treats as not a pen.
     */
    private static List<String> identifyTipToi(File rootFile) {

        File penLogFile = new File(rootFile, TIPTOI_LOG_FILE);

        List<String> logFileLines = new ArrayList<String>();

        InputStream fis = null;
        try {
            fis = new FileInputStream(penLogFile);

            byte[] buffer = new byte[16];
            long count = 0;
            int n = 0;
            while (-1 != (n = fis.read(buffer))) {

                count += n;
                // Bytes of value -1 (0xFF) become 0 so that trim(), which strips chars up to
                // U+0020, removes them: a chunk of "AB" followed by fourteen 0xFF bytes ends up as
                // "AB".
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i] == -1) {
                        // FFs to 0x00s
                        buffer[i] = 0;
                    }
                }
                // ISO-8859-1 maps each byte to exactly one char, so no byte sequence can fail to
                // decode.
                String line = new String(buffer, 0, n, "ISO-8859-1");
                line = line.trim();

                logFileLines.add(line);
            }

            // A 64- or 32-byte file is expected; any other size is only logged, and the lines read
            // are still returned.
            if (count != 0x40 && count != 0x20) {

                log.warn("Logfile size seems to be different from expected size");
            }

        } catch (FileNotFoundException e) {

            log.trace("Could not find log file on stick", e);
            // Clearing drops chunks read before the failure, so a partly read file never counts as
            // a device.
            logFileLines.clear();
        } catch (IOException e) {
            log.debug("Could not read log file on stick", e);
            logFileLines.clear();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return logFileLines;
    }
}
