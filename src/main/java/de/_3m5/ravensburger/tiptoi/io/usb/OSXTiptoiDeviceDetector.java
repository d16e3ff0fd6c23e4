package de._3m5.ravensburger.tiptoi.io.usb;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import net.samuelcampos.usbdrivedectector.USBStorageDevice;
import net.samuelcampos.usbdrivedectector.detectors.AbstractStorageDeviceDetector;

/**
 * Implementation to detect tip & toi device on OS X.
 */
public class OSXTiptoiDeviceDetector extends AbstractStorageDeviceDetector {

    /**
     * Parent folder under which OS X mounts volumes; each entry in it is one mounted volume.
     */
    private final File VOLUMES_ROOT = new File("/Volumes");

    /**
     * Lists only mounted volumes that carry a readable tiptoi log file, so plain removable drives
     * never show up here.
     */
    @Override
    public List<USBStorageDevice> getRemovableDevices() {

        ArrayList<USBStorageDevice> listDevices = new ArrayList<>();

        /*
         * This will match all file names in the virtual volumes folder which are directories
         * containing a readable .tiptoi.log file.
         */
        String[] tiptoiVolumes = VOLUMES_ROOT.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                File volume = new File(dir, name);

                // Entries that are not directories or cannot be read are rejected before anything
                // inside them is checked.
                if (volume.isDirectory() && volume.canRead()) {

                    File tiptoiLogFile = new File(volume, TiptoiDeviceListener.TIPTOI_LOG_FILE);
                    if (tiptoiLogFile.exists() && tiptoiLogFile.isFile() && tiptoiLogFile.canRead()) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
        });

        /*
         * This for each file name creates a new entry in the list of tiptoi devices.
         */
        for (int i = 0; i < tiptoiVolumes.length; i++) {

            // If building the entry fails for one volume, only that volume is skipped and the
            // others are still listed.
            try {

                String volumeName = tiptoiVolumes[i];
                File root = new File(VOLUMES_ROOT, volumeName);
                // The folder name under /Volumes serves as the device name.
                USBStorageDevice device = new USBStorageDevice(root, volumeName);
                listDevices.add(device);

            } catch (Exception e) {

                // ignore
            }
        }
        return listDevices;
    }
}
