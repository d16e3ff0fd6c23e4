/*
 * Copies a language-info text resource from the classpath onto a connected pen as a JavaFX
 * background task that reports byte progress. The device revision picks both the resource name and
 * the target path. The two switch statements must stay in step so each revision gets its matching
 * file. If copying fails, the partial target file is deleted and the exception is rethrown, so the
 * task ends as failed instead of returning false.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class InstallLanguageInfoFileTask extends Task<Boolean> {

    private final static Logger log = new LazyInstanceLogger(InstallLanguageInfoFileTask.class);

    private final TiptoiDevice device;

    public InstallLanguageInfoFileTask(TiptoiDevice device) {
        this.device = device;
    }

    @Override
    protected Boolean call() throws Exception {

        // Resolved before any stream is opened, so an unsupported revision throws here and no file
        // is created on the pen.
        File targetFile = getTargetOnPen();

        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            try {
                inStream = getLanguageInfoFile();
                outStream = new FileOutputStream(targetFile);

                int bytesTransferred = 0;
                // available() only estimates the remaining bytes, so progress is forced to 1 of 1
                // once the loop ends.
                int totalSize = inStream.available();
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream. A missing resource leaves inStream null, so
                // the earlier available() call throws and the catch below handles it like any
                // other copy failure.
                while ((len = inStream.read(buf)) >= 0) {
                    outStream.write(buf, 0, len);
                    bytesTransferred += len;
                    updateProgress(bytesTransferred, totalSize);
                }
            } finally {
                IOUtils.closeQuietly(inStream);
                IOUtils.closeQuietly(outStream);
            }
            updateProgress(1, 1);
        }catch (Exception e) {
            log.warn("Could not copy language-info file to the stick");
            // The inner finally has usually closed these already; closeQuietly tolerates null and
            // repeated closing.
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
            if (!targetFile.delete()) {
                log.warn("Could not delete invalid language info file {}", targetFile);
            }
            throw e;
        }

        return true;
    }

    private InputStream getLanguageInfoFile() {
        String resourceName;
        switch (device.getRevision()) {
            case REV1:
                throw new IllegalArgumentException("TiptoiRevision REV1 is not supported");
            case REV2:
                resourceName = "firmware/LanguageInfo.txt";
                break;
            case REV3:
                resourceName = "firmware/LanguageInfoMT.txt";
                break;
            // REV4 and REV5 share one resource, and their target sits in a system subdirectory of
            // the pen root.
            case REV4:
            case REV5:
                resourceName = "firmware/LanguageInfo2.txt";
                break;
            default:
                throw new IllegalArgumentException("A not supported TiptoiRevision");
        }
        // The class loader reads the name from the classpath root, so it has no leading slash.
        return this.getClass().getClassLoader().getResourceAsStream(resourceName);
    }

    private File getTargetOnPen() {
        switch (device.getRevision()) {
            case REV1:
                throw new IllegalArgumentException("TiptoiRevision REV1 is not supported");
            case REV2:
                return new File(device.getRootFile(), "LanguageInfo.txt");
            case REV3:
                return new File(device.getRootFile(), "LanguageInfoMT.txt");
            case REV4:
            case REV5:
                File systemDir = new File(device.getRootFile(), "system");
                return new File(systemDir, "LanguageInfo2.txt");
            default:
                throw new IllegalArgumentException("A not supported TiptoiRevision");
        }
    }
}
