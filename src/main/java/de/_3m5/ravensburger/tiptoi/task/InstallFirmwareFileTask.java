/*
 * Copies a firmware update file from the local cache to the root of a tiptoi device under a file
 * name chosen by device revision and language, then validates the copy's checksum. Copy progress
 * is reported per 16 KiB chunk into a weighted child of a combined progress that drives the Task's
 * progress; the checksum reader is added afterwards as a second child. If copying or validation
 * fails, a target that was opened for writing is deleted and the exception rethrown. Only after a
 * successful check is the new version recorded on the device object.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.FirmwareFileReader;
import de._3m5.ravensburger.tiptoi.io.SimpleProgressObservable;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.db.FirmwareVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class InstallFirmwareFileTask extends Task<FirmwareVersion> {

    private final static Logger log = new LazyInstanceLogger(InstallFirmwareFileTask.class);

    /**
     * Small chunks give frequent progress events; e.g. a 64 KiB file reports after 16, 32, 48 and
     * 64 KiB.
     */
    private final static int COPY_BUFFER_SIZE = 16 * 1024;//16k


    private final TiptoiDevice device;
    private final Language language;
    private final FirmwareVersion firmwareVersion;

    /**
     * Creates a new InstallFirmwareFileTask using the stick's default language.
     * @param device The stick
     * @param firmwareVersion The version from the DB
     */
    public InstallFirmwareFileTask(TiptoiDevice device, FirmwareVersion firmwareVersion) {
        // Delegates with the device's own language, so the file name follows the stick's language
        // setting.
        this(device, device.getLanguage(), firmwareVersion);
    }

    /**
     * Creates a new InstallFirmwareFileTask
     * @param device The stick
     * @param language The language of the firmware
     * @param firmwareVersion The version from the DB
     */
    public InstallFirmwareFileTask(TiptoiDevice device, Language language, FirmwareVersion firmwareVersion) {
        this.device = device;
        this.language = language;
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    protected FirmwareVersion call() throws Exception {
        //The copyProgress participates in the total progress calculation of a InstallFirmwareFileTask with weight 0.9
        CombinedProgressObservable totalProgress = new CombinedProgressObservable();
        // Forward combined progress to the Task's progress, with completion reported as 1 of 1.
        totalProgress.setProgressEventHandler(event -> updateProgress(event.getProgress(), 1));
        totalProgress.setCompleteEventHandler(event -> updateProgress(1, 1));

        SimpleProgressObservable copyProgress = new SimpleProgressObservable();
        totalProgress.addChild(copyProgress, 0.9);

        File sourceFile = new File(firmwareVersion.getLocalFile().getLocalPath());
        // Computed outside the try, so an unsupported revision or language throws before anything
        // is opened, logged or deleted.
        File targetFile = new File(device.getRootFile().getPath(), getTargetFileName(device, language));

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            try {

                inStream = new FileInputStream(sourceFile);
                inChannel = inStream.getChannel();

                outStream = new FileOutputStream(targetFile);
                outChannel = outStream.getChannel();

                long bytesTransferred = 0;
                while (bytesTransferred < inChannel.size()) {
                    bytesTransferred += inChannel.transferTo(bytesTransferred, Math.min(COPY_BUFFER_SIZE, inChannel.size() - bytesTransferred), outChannel);
                    // Reports bytes copied against the source size after each chunk.
                    copyProgress.dispatchProgress(bytesTransferred, inChannel.size());
                }
            } finally {
                IOUtils.closeQuietly(inChannel);
                IOUtils.closeQuietly(inStream);
                IOUtils.closeQuietly(outChannel);
                IOUtils.closeQuietly(outStream);
            }

            // Closes the copy phase at 1.0 before the checksum phase starts reporting.
            copyProgress.dispatchProgress(1.0);
            copyProgress.dispatchComplete();

            FirmwareFileReader ffr = new FirmwareFileReader();
            // Added without a weight, after the copy child has completed.
            totalProgress.addChild(ffr);
            // Validates the file as written on the device against the checksum stored for this
            // version.
            ffr.validateChecksum(targetFile, firmwareVersion.getChecksum().longValue());
        }catch (Exception e) {
            log.warn("Could not copy firmware file {} to the stick", sourceFile);
            // the target is only overwritten once it was opened for writing
            if (outStream != null && !targetFile.delete()) {
                log.warn("Could not delete invalid firmware file {}", targetFile);
            }
            throw e;
        }

        // Reached only after copy and checksum validation succeeded.
        device.setFirmwareVersion(firmwareVersion.getVersion());
        return firmwareVersion;
    }

    /**
     * Maps revision and language to the update file name; any revision or language not listed
     * throws IllegalArgumentException.
     */
    private static String getTargetFileName(TiptoiDevice device, Language language) {
        switch (device.getRevision()) {
            case REV1:
                // Revision 1 has a single update file name and ignores the language.
                return "Update.upd";
            case REV2:
                // Revision 2 supports German, French, Dutch and Italian; Russian falls to the
                // default and throws.
                switch (language) {
                    case GERMAN:
                        return "Update3202.upd";
                    case FRENCH:
                        return "Update3202_fr.upd";
                    case DUTCH:
                        return "Update3202_nl.upd";
                    case ITALIAN:
                        return "Update3202_it.upd";
                    default:
                        throw new IllegalArgumentException("Invalid language for tiptoi device " + device.getRootFile());
                }
            case REV3:
                // Revision 3 adds Russian; e.g. REV3 with FRENCH gives "Update3202MT_fr.upd".
                switch (language) {
                    case GERMAN:
                        return "Update3202MT.upd";
                    case FRENCH:
                        return "Update3202MT_fr.upd";
                    case DUTCH:
                        return "Update3202MT_nl.upd";
                    case ITALIAN:
                        return "Update3202MT_it.upd";
                    case RUSSIAN:
                        return "Update3202MT_ru.upd";
                    default:
                        throw new IllegalArgumentException("Invalid language for tiptoi device " + device.getRootFile());
                }
            case REV4:
            // Revisions 4 and 5 share the same file names.
            case REV5:
                switch (language) {
                    case GERMAN:
                        return "Update3203L.upd";
                    case FRENCH:
                        return "Update3203L_fr.upd";
                    case DUTCH:
                        return "Update3203L_nl.upd";
                    case ITALIAN:
                        return "Update3203L_it.upd";
                    case RUSSIAN:
                        return "Update3203L_ru.upd";
                    default:
                        throw new IllegalArgumentException("Invalid language for tiptoi device " + device.getRootFile());
                }

            default:
                throw new IllegalArgumentException("Invalid tiptoi device " + device.getRootFile());
        }
    }
}
