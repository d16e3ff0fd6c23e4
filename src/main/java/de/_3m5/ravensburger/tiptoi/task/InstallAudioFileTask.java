/*
 * Installs a downloaded audio product onto a tiptoi device, into the device's "stories" or "songs"
 * folder depending on the product's first category. A source directory is installed file by file;
 * a single source file is installed alone. For every target file a pen file instance is first
 * fetched synchronously from the shop API and attached to the product, then copyFile copies the
 * bytes and deletes the desktop source. Byte counters held in fields are shared between call and
 * copyFile and feed a weighted copy progress into the Task's own progress.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.SimpleProgressObservable;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.LocalAudioFile;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.Category;
import de._3m5.ravensburger.tiptoi.model.db.CategoryReference;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class InstallAudioFileTask extends Task<AudioProduct> {

    private final static Logger log = new LazyInstanceLogger(InstallAudioFileTask.class);

    /**
     * At most this many bytes per transferTo call: a 1,200,000-byte file goes over in chunks of
     * 524,288, 524,288 and 151,424 bytes.
     */
    private final static int COPY_BUFFER_SIZE = 512 * 1024;//512k

    private final TiptoiShopAPIClient shopAPIClient;

    private final TiptoiDevice device;

    private final AudioProduct audioProduct;

    /**
     * Bytes copied so far by all copyFile calls of one run; reset in call.
     */
    private long currentStorage;

    /**
     * Sum of the sizes of all source files of one run, so cumulative progress can be reported as
     * currentStorage against totalStorage.
     */
    private long totalStorage;

    /**
     * Set only on the single-file path; it makes copyFile report progress after every chunk, not
     * just after each whole file.
     */
    private boolean onlySingleCopy;

    public InstallAudioFileTask(TiptoiDevice device, AudioProduct audioProduct, TiptoiShopAPIClient shopAPIClient) {
        this.device = device;
        this.audioProduct = audioProduct;
        this.shopAPIClient = shopAPIClient;
    }

    @Override
    protected AudioProduct call() throws Exception {
        //The copyProgress participates in the total progress calculation of a InstallAudioFileTask with weight 0.9
        CombinedProgressObservable totalProgress = new CombinedProgressObservable();
        // Forward the combined progress to the Task's progress, and report 1 of 1 on completion.
        totalProgress.setProgressEventHandler(event -> updateProgress(event.getProgress(), 1));
        totalProgress.setCompleteEventHandler(event -> updateProgress(1, 1));

        SimpleProgressObservable copyProgress = new SimpleProgressObservable();
        totalProgress.addChild(copyProgress, 0.9);

        // Needs at least one category reference, otherwise get(0) throws; any further categories
        // are ignored.
        Category category = audioProduct.getCategories().get(0).getCategory();
        // "stories" only if the category is both an audio and a book category; every other
        // combination goes to "songs".
        String subPath = category.isAudioCategory() && category.isBookCategory() ? "stories" : "songs";
        File sourceFile = new File(audioProduct.getLocalAudioFile().getPath());
        File subFile = new File(device.getRootFile().getPath(), subPath);

        totalStorage = 0;
        currentStorage = 0;
        File targetFile = null;
        if (sourceFile.isDirectory()){
            // For a directory the product's local file becomes the device folder itself, set
            // before any file is copied.
            audioProduct.setLocalAudioFile(new LocalAudioFile(subFile.getPath()));
            File[] audioFiles = sourceFile.listFiles();
            // All sizes are summed before copying starts; e.g. files of 3 MB and 1 MB report 0.75
            // after the first copy and 1.0 after the second.
            for(File audioFile: audioFiles) {
                FileInputStream inStream = new FileInputStream(audioFile);
                totalStorage += inStream.getChannel().size();
                IOUtils.closeQuietly(inStream);
            }
            for(File audioFile: audioFiles) {
                targetFile = new File(subFile, audioFile.getName());
                // Creates the "stories" or "songs" folder on the device if it does not exist yet.
                targetFile.getParentFile().mkdirs();

                //call the shop API to get a pen file instance
                Future<TiptoiPenFileInstanceType> future = shopAPIClient.createPenFileInstance(targetFile.getName(), device.getSerialNumber());
                // Blocks this background thread until the shop answers; a failed request surfaces
                // here as an exception and ends the task before this file is copied.
                TiptoiPenFileInstanceType tiptoiPenFileInstanceType = future.get(); //Synchronous call

                audioProduct.addTiptoiPenFileInstanceType(tiptoiPenFileInstanceType);
                log.debug("Created new tiptoi pen file instance: " + tiptoiPenFileInstanceType.getFilename());

                // copyFile deletes each source file once it has been copied.
                copyFile(audioFile, targetFile, copyProgress);
            }
            // File.delete only removes an empty directory, so this succeeds only after every
            // contained file was deleted by copyFile.
            if (!sourceFile.delete()) {
                throw new IOException("Could not delete audio file " + sourceFile);
            }
        } else {
            // The target name is the last path segment of the product's audio file path.
            targetFile = new File(subFile, FilenameUtils.getName(audioProduct.getAudioFile().getPath()));
            targetFile.getParentFile().mkdirs();
            //call the shop API to get a pen file instance
            Future<TiptoiPenFileInstanceType> future = shopAPIClient.createPenFileInstance(targetFile.getName(), device.getSerialNumber());
            TiptoiPenFileInstanceType tiptoiPenFileInstanceType = future.get(); //Synchronous call

            audioProduct.addTiptoiPenFileInstanceType(tiptoiPenFileInstanceType);
            log.debug("Created new tiptoi pen file instance: " + tiptoiPenFileInstanceType.getFilename());

            onlySingleCopy = true;

            FileInputStream inStream = new FileInputStream(sourceFile);
            // totalStorage is just this one file's size, so the final per-file report in copyFile
            // reaches 1.0.
            totalStorage = inStream.getChannel().size();
            IOUtils.closeQuietly(inStream);
            copyFile(sourceFile, targetFile, copyProgress);
            // After the copy the product points at the copy on the device.
            audioProduct.setLocalAudioFile(new LocalAudioFile(targetFile.getPath()));
        }

        // Ensures the copy progress ends at 1.0 and signals completion to the combined progress.
        copyProgress.dispatchProgress(1.0);
        copyProgress.dispatchComplete();

        return audioProduct;
    }

    /**
     * Copies one file to the device, adds its size to currentStorage, reports progress and then
     * deletes the source; on any exception, including a failed source delete, the target is
     * deleted and the exception rethrown.
     */
    private void copyFile(File audioFile, File targetFile, SimpleProgressObservable copyProgress) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            try {

                inStream = new FileInputStream(audioFile);
                inChannel = inStream.getChannel();

                outStream = new FileOutputStream(targetFile);
                outChannel = outStream.getChannel();

                long bytesTransferred = 0;
                while (bytesTransferred < inChannel.size()) {
                    // transferTo may move fewer bytes than asked, so the position advances by the
                    // returned count until the whole channel has been copied.
                    bytesTransferred += inChannel.transferTo(bytesTransferred, Math.min(COPY_BUFFER_SIZE, inChannel.size() - bytesTransferred), outChannel);
                    if (onlySingleCopy) {
                        copyProgress.dispatchProgress(bytesTransferred, inChannel.size());
                    }
                }
                currentStorage += bytesTransferred;
                outStream.flush();

                // Cumulative report across all files, e.g. 3 MB of 4 MB gives 0.75.
                copyProgress.dispatchProgress(currentStorage, totalStorage);

            } finally {
                IOUtils.closeQuietly(inChannel);
                IOUtils.closeQuietly(inStream);
                IOUtils.closeQuietly(outChannel);
                IOUtils.closeQuietly(outStream);
            }
            log.debug("Deleting Desktop Tempfile: {}", audioFile.getAbsolutePath());
            if(!audioFile.delete()) {
                throw new IOException("Could not delete game file " + audioFile);
            }
        }catch (Exception e){
            e.printStackTrace();
            if (!targetFile.delete()) {
                log.warn("Could not delete invalid audio file {} from stick", targetFile);
            }
            throw e;
        }
    }
}
