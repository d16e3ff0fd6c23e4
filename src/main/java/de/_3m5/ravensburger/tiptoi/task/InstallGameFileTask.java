/*
 * Copies a game file from the local cache to the root of a tiptoi device, keeping its file name,
 * and then parses the copy on the device. Copy progress is reported per chunk into a weighted
 * child of a combined progress that drives the Task's progress; the game file reader joins as a
 * second child once copying is complete. The parsed result is stored on the product, which is
 * returned. On any failure a target that was opened for writing is deleted and the exception
 * rethrown; the source file is left in place.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.GameFileReader;
import de._3m5.ravensburger.tiptoi.io.SimpleProgressObservable;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;
import de._3m5.ravensburger.tiptoi.model.db.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import javafx.concurrent.Task;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class InstallGameFileTask extends Task<Product> {

    private final static Logger log = new LazyInstanceLogger(InstallGameFileTask.class);

    private final static int COPY_BUFFER_SIZE = 512 * 1024;//512k

    private final TiptoiDevice device;
    private final Product product;

    public InstallGameFileTask(TiptoiDevice device, Product product) {
        this.device = device;
        this.product = product;
    }

    @Override
    protected Product call() throws Exception {
        //The copyProgress participates in the total progress calculation of a InstallGameFileTask with weight 0.9
        CombinedProgressObservable totalProgress = new CombinedProgressObservable();
        // Forward combined progress to the Task's progress, with completion reported as 1 of 1.
        totalProgress.setProgressEventHandler(event -> updateProgress(event.getProgress(), 1));
        totalProgress.setCompleteEventHandler(event -> updateProgress(1, 1));

        SimpleProgressObservable copyProgress = new SimpleProgressObservable();
        totalProgress.addChild(copyProgress, 0.9);

        File sourceFile = new File(product.getLocalGameFile().getLocalPath());
        // Same file name as in the local cache, placed directly in the device root.
        File targetFile = new File(device.getRootFile().getPath(), sourceFile.getName());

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
                    // transferTo can move less than requested, so the position advances by the
                    // returned count until the whole source is copied.
                    bytesTransferred += inChannel.transferTo(bytesTransferred, Math.min(COPY_BUFFER_SIZE, inChannel.size() - bytesTransferred), outChannel);
                    copyProgress.dispatchProgress(bytesTransferred, inChannel.size());
                }
                outStream.flush();
            } finally {
                IOUtils.closeQuietly(inChannel);
                IOUtils.closeQuietly(inStream);
                IOUtils.closeQuietly(outChannel);
                IOUtils.closeQuietly(outStream);
            }


            // Finishes the copy phase at 1.0 before parsing begins.
            copyProgress.dispatchProgress(1.0);
            copyProgress.dispatchComplete();

            GameFileReader gfr = new GameFileReader();
            totalProgress.addChild(gfr);
            // Parses the file as written on the device, so a corrupt copy fails here and is then
            // removed by the catch block.
            LocalGameFile tiptoiGameFile = gfr.parseGameFile(targetFile, true);
            product.setTiptoiGameFile(tiptoiGameFile);
        } catch (Exception e) {
            // the target is only overwritten once it was opened for writing
            if (outStream != null && !targetFile.delete()) {
                log.warn("Could not delete invalid game file {} from stick", targetFile);
            }
            // Rethrown so the Task ends in the failed state with this exception.
            throw e;
        }
        return product;
    }
}
