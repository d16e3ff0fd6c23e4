/*
 * Lists removable drives on Windows, using the library's WMIC-based detection when the wmic
 * command runs and otherwise scanning every filesystem root for a readable .tiptoi.log file.
 * Availability is probed once, when the detector is constructed.
 */
package de._3m5.ravensburger.tiptoi.io.usb;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import net.samuelcampos.usbdrivedectector.USBStorageDevice;
import net.samuelcampos.usbdrivedectector.detectors.WindowsStorageDeviceDetector;

/**
 * Implementation to detect tip & toi device on Windows systems. Based on {@link net.samuelcampos.usbdrivedectector.detectors.WindowsStorageDeviceDetector}.
 */
public class WindowsTiptoiDeviceDetector extends WindowsStorageDeviceDetector {

    /**
     * Set during construction; the chosen strategy then holds for the detector's whole life.
     */
    private boolean wmicAvailable = checkWmic();

    private boolean checkWmic() {

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("wmic logicaldisk where drivetype=2 get deviceid");
            int exitCode = process.waitFor();

            // Only exit code 0 counts as available; a missing command surfaces as IOException and
            // gives false.
            return exitCode == 0;

        } catch (IOException | InterruptedException e) {

            return false;
        } finally {
            if (process != null) {
                // Destroyed in every case so the probe process does not linger.
                process.destroy();
            }
        }
    }

    @Override
    public List<USBStorageDevice> getRemovableDevices() {

        if (wmicAvailable) {

            return super.getRemovableDevices();
        } else {

            // The fallback checks all roots, not only removable ones, so any drive holding the log
            // file is returned, named by its path such as "E:\".
            List<File> roots = Arrays.asList(File.listRoots());

            return roots.stream() //
            .filter(d -> {

                File tiptoiLogFile = new File(d, TiptoiDeviceListener.TIPTOI_LOG_FILE);
                if (tiptoiLogFile.exists() && tiptoiLogFile.isFile() && tiptoiLogFile.canRead()) {
                    return true;
                } else {
                    return false;
                }
            }) //
            .map(d -> new USBStorageDevice(d, d.getAbsolutePath())) //
            .collect(Collectors.toList());
        }
    }
}
