/*
 * Scans a directory for files whose extension is "gme" in any letter case and reads three header
 * fields from each: a game id, a version string and a trailing checksum. It turns them into
 * LocalGameFile records. Progress goes out through the inherited observable handlers. A directory
 * scan gives each file an equal child in a CombinedProgressObservable. A validating parse splits
 * one file's progress between header parsing and a checksum pass. Validation adds up every byte
 * except the last four and compares that sum with the stored checksum. Files that fail are logged
 * and, on request, deleted and returned as invalid entries.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;

public class GameFileReader extends SimpleProgressObservable {

    private static final Logger log = new LazyInstanceLogger(GameFileReader.class);

    public List<LocalGameFile> findGameFiles(String dir) {
        return findGameFiles(new File(dir));
    }

    public List<LocalGameFile> findGameFiles(File dir) {
        // Defaults to no checksum validation and no deletion.
        return findGameFiles(dir, false);
    }

    public List<LocalGameFile> findGameFiles(String dir, boolean deleteInvalid) {
        return findGameFiles(new File(dir), deleteInvalid);
    }

    /**
     * deleteInvalid also turns on checksum validation, because it is passed on as the validate
     * flag of parseGameFile. A path that is missing, not a directory or unreadable gives an empty
     * list. Results keep the order returned by listFiles, which the platform does not define.
     */
    public List<LocalGameFile> findGameFiles(File dir, boolean deleteInvalid) {
        List<LocalGameFile> ret = new ArrayList<>();

        if (dir.exists() && dir.isDirectory() && dir.canRead()) {
            // Only the text after the last dot counts, so "GAME.GME" matches but "game.gme.bak"
            // does not.
            File[] gmeFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return "gme".equalsIgnoreCase(FilenameUtils.getExtension(name));
                }
            });

            CombinedProgressObservable combinedProgressObservable = new CombinedProgressObservable();
            // Re-sources each combined event to this reader, so listeners see one observable
            // instead of the internal per-file children.
            combinedProgressObservable.setProgressEventHandler(e -> {
                EventHandler<ProgressEvent> progressEventHandler = getProgressEventHandler();
                if (progressEventHandler != null) {
                    progressEventHandler.handle(e.redispatch(GameFileReader.this));
                }
            });
            combinedProgressObservable.setCompleteEventHandler(e -> {
                EventHandler<ProgressEvent> completeEventHandler = getCompleteEventHandler();
                if (completeEventHandler != null) {
                    completeEventHandler.handle(e.redispatch(GameFileReader.this));
                }
            });

            // Each file gets an equal share; for example, four files weigh 0.25 each.
            double singleFileWeight = 1.0 / gmeFiles.length;

            // add all children first, so that the combined complete event fires only after the last file
            ProgressObservable[] fileObservables = new ProgressObservable[gmeFiles.length];
            for (int i = 0; i < gmeFiles.length; i++) {
                fileObservables[i] = new SimpleProgressObservable();
                combinedProgressObservable.addChild(fileObservables[i], singleFileWeight);
            }
            // Each file reports into its own pre-registered child, so the combined progress grows
            // by that child's weight as its file is processed.
            for (int i = 0; i < gmeFiles.length; i++) {
                File file = gmeFiles[i];
                try {
                    ret.add(parseGameFile(file, deleteInvalid, fileObservables[i]));
                } catch (IOException | ChecksumException e) {
                    log.warn("Found invalid game file {}", file);
                    if (deleteInvalid) {
                        log.info("Deleting invalid game file {}", file);
                        LocalGameFile localGameFile = new LocalGameFile();
                        localGameFile.setInvalid(true);
                        localGameFile.setLocalPath(file.getAbsolutePath());
                        ret.add(localGameFile);
                        file.delete();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * ChecksumException can only come from the validation step, which is off here, so it is
     * wrapped instead of declared.
     */
    public LocalGameFile parseGameFile(File file) throws IOException {
        try {
            return parseGameFile(file, false);
        } catch (ChecksumException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reports progress straight to this reader's own handlers.
     */
    public LocalGameFile parseGameFile(File file, boolean validate) throws IOException, ChecksumException {
        return parseGameFile(file, validate, this);
    }

    /**
     * Requires an existing, readable regular file, otherwise throws FileNotFoundException. Reads
     * the id and version from fixed offsets and the checksum from the last four bytes, then
     * optionally validates the whole file.
     */
    private LocalGameFile parseGameFile(File file, boolean validate, ProgressObservable observable) throws IOException, ChecksumException {
        if (file.exists() && file.isFile() && file.canRead()) {
            ProgressObservable parserObservable;
            ProgressObservable validatorObservable;
            // When validating, header parsing counts with weight 0.2 and the checksum pass with
            // addChild's default weight. Combined events are re-sourced to the given observable.
            if (validate) {
                parserObservable = new SimpleProgressObservable();
                validatorObservable = new SimpleProgressObservable();
                CombinedProgressObservable combinedProgressObservable = new CombinedProgressObservable();
                combinedProgressObservable.setProgressEventHandler(e -> {
                    EventHandler<ProgressEvent> progressEventHandler = observable.getProgressEventHandler();
                    if (progressEventHandler != null) {
                        progressEventHandler.handle(e.redispatch(observable));
                    }
                });
                combinedProgressObservable.setCompleteEventHandler(e -> {
                    EventHandler<ProgressEvent> completeEventHandler = observable.getCompleteEventHandler();
                    if (completeEventHandler != null) {
                        completeEventHandler.handle(e.redispatch(observable));
                    }
                });
                combinedProgressObservable.addChild(parserObservable, 0.2);
                combinedProgressObservable.addChild(validatorObservable);
            } else {
                // Without validation, the caller's observable receives the parser's events
                // directly.
                parserObservable = observable;
                validatorObservable = null;
            }

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");

                // read id
                raf.seek(0x14);
                int firstByte = raf.read();
                int secondByte = raf.read();
                int thirdByte = raf.read();
                int fourthByte = raf.read();
                // Reads are sequential and read() keeps returning -1 once end of file is reached,
                // so checking only the fourth byte also catches a short read of any earlier byte.
                if (fourthByte < 0) {
                    throw new IOException("Could not read game id");
                }
                // Little-endian assembly: bytes 0x39 0x05 0x00 0x00 give 0x0539, which is 1337.
                int id = (fourthByte << 24) + (thirdByte << 16) + (secondByte << 8) + firstByte;

                if (parserObservable.getProgressEventHandler() != null) {
                    // The fractions 0.3, 0.6 and 1 mark the three header fields as they are read.
                    parserObservable.getProgressEventHandler().handle(new ProgressEvent(parserObservable, ProgressEvent.PROGRESS, 0.3));
                }

                // read version string
                raf.seek(0x49);
                StringBuilder version = new StringBuilder();
                int value;
                // Collects consecutive digits and dots, stopping at the first other byte or at end
                // of file.
                while ((value = raf.read()) >= 0) {
                    char[] chars = Character.toChars(value);
                    if (chars.length != 1) {
                        break;
                    }
                    if (!Character.isDigit(chars[0]) && '.' != chars[0]) {
                        break;
                    }
                    version.append(chars[0]);
                }
                String versionString = version.toString();
                // Eight characters or fewer are rejected. Longer strings keep only their last
                // eight characters; for example, "1.234567890" becomes "34567890".
                if (versionString.length() <= 8) {
                    throw new IOException("Could not read version string");
                }
                versionString = versionString.substring(versionString.length() - 8);

                if (parserObservable.getProgressEventHandler() != null) {
                    parserObservable.getProgressEventHandler().handle(new ProgressEvent(parserObservable, ProgressEvent.PROGRESS, 0.6));
                }

                // read checksum
                raf.seek(file.length() - 4);
                firstByte = raf.read();
                secondByte = raf.read();
                thirdByte = raf.read();
                fourthByte = raf.read();
                if (fourthByte < 0) {
                    throw new IOException("Could not read checksum");
                }
                // The shifts and sums are int arithmetic that is then widened to long.
                // calculateChecksum likewise narrows its sum to int before returning, so both
                // values take the same form before they are compared.
                long checksum = (fourthByte << 24) + (thirdByte << 16) + (secondByte << 8) + firstByte;

                if (parserObservable.getProgressEventHandler() != null) {
                    parserObservable.getProgressEventHandler().handle(new ProgressEvent(parserObservable, ProgressEvent.PROGRESS, 1));
                }
                // The parser's complete event fires before validation starts, so a combined
                // observable then moves on to the validator child.
                if (parserObservable.getCompleteEventHandler() != null) {
                    parserObservable.getCompleteEventHandler().handle(new ProgressEvent(parserObservable, ProgressEvent.COMPLETE, 1));
                }

                if (validate) {
                    validateChecksum(file, checksum, validatorObservable);
                }

                LocalGameFile gameFile = new LocalGameFile();
                // Stored as a decimal string; for example, id 1337 becomes "1337".
                gameFile.setId(Integer.toString(id, 10));
                gameFile.setVersion(versionString);
                gameFile.setLocalPath(file.getAbsolutePath());
                gameFile.setChecksum(checksum);
                return gameFile;
            } finally {
                // closeQuietly also accepts the null left when opening the file failed.
                IOUtils.closeQuietly(raf);
            }
        } else {
            throw new FileNotFoundException("Could not find game file " + file);
        }
    }

    public void validateChecksum(File file, long checksum) throws IOException, ChecksumException {
        validateChecksum(file, checksum, this);
    }

    /**
     * A non-zero compare result simply means the two values differ. The exception carries both the
     * stored and the computed value.
     */
    private void validateChecksum(File file, long checksum, ProgressObservable observable) throws IOException, ChecksumException {
        InputStream fileIs = null;
        try {
            fileIs = new BufferedInputStream(new FileInputStream(file));
            long calculatedChecksum = calculateChecksum(fileIs, observable);

            if (Long.compareUnsigned(checksum, calculatedChecksum) != 0) {
                throw new ChecksumException(file, checksum, calculatedChecksum);
            }
        } finally {
            IOUtils.closeQuietly(fileIs);
        }
    }

    /**
     * Takes is.available() at entry as the stream length and adds each byte as an unsigned value
     * from 0 to 255. The last four bytes are skipped because they hold the stored checksum.
     */
    long calculateChecksum(InputStream is, ProgressObservable observable) throws IOException {
        EventHandler<ProgressEvent> progressEventHandler = observable.getProgressEventHandler();
        EventHandler<ProgressEvent> completeEventHandler = observable.getCompleteEventHandler();

        byte[] buf = new byte[1024];
        int bytesLoaded = 0;
        long totalBytesLoaded = 0;
        long maxBytesLoaded = is.available() - 4;
        long calculatedChecksum = 0;
        while ((bytesLoaded = is.read(buf)) >= 0) {
            // Stops at maxBytesLoaded even in the middle of a buffer; for example, a 10-byte
            // stream gives a limit of 6, so bytes 7 to 10 are never added.
            for (int i = 0; i < bytesLoaded && totalBytesLoaded < maxBytesLoaded; totalBytesLoaded++, i++) {
                int value = buf[i] & 0xFF; // convert to unsigned byte!
                //noinspection NumericOverflow
                calculatedChecksum += value;
            }
            // Once the limit is reached no more reads happen, and the complete event below reports
            // 1 in place of a final progress event.
            if (totalBytesLoaded >= maxBytesLoaded) {
                break;
            }
            if (progressEventHandler != null) {
                // Fraction of the counted bytes; for example, 1024 of 4096 gives 0.25.
                progressEventHandler.handle(new ProgressEvent(observable, ProgressEvent.PROGRESS, (double)totalBytesLoaded / maxBytesLoaded));
            }
        }

        if (completeEventHandler != null) {
            completeEventHandler.handle(new ProgressEvent(observable, ProgressEvent.COMPLETE, 1));
        }

        // Keeps the low 32 bits and sign-extends them back to long; for example, a sum of
        // 0x100000005 becomes 5.
        calculatedChecksum = (int) calculatedChecksum;
        return calculatedChecksum;
    }
}
