package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.LocalAudioFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;

import org.apache.logging.log4j.Logger;

/**
 * Lists a directory's entries as local audio files and reports progress under its own name.
 */
public class AudioFileReader extends SimpleProgressObservable {

	private static final Logger log = new LazyInstanceLogger(AudioFileReader.class);

	public List<LocalAudioFile> findAudioFiles(final String dir) {
		return findAudioFiles(new File(dir));
	}

	/**
	 * Searches the given directory for local audio files. If given directory is no directory or not readable, this
	 * method will return an empty list.
	 */
	public List<LocalAudioFile> findAudioFiles(final File dir) {
		final List<LocalAudioFile> ret = new ArrayList<>();

		if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
			// no directory to search
			return ret;
		}

		// search all files...
		final File[] audioFiles = dir.listFiles();
		final CombinedProgressObservable combinedProgressObservable = new CombinedProgressObservable();
		// Child events are re-sent with this reader as the source, so listeners see the reader
		// rather than the internal combiner.
		combinedProgressObservable.setProgressEventHandler((event) -> {
			final EventHandler<ProgressEvent> progressEventHandler = getProgressEventHandler();
			if (progressEventHandler != null) {
				progressEventHandler.handle(event.redispatch(this));
			}
		});
		combinedProgressObservable.setCompleteEventHandler((event) -> {
			final EventHandler<ProgressEvent> completeEventHandler = getCompleteEventHandler();
			if (completeEventHandler != null) {
				completeEventHandler.handle(event.redispatch(this));
			}
		});
		// Each entry gets an equal share, e.g. 4 entries give 0.25 each. With no entries the
		// division gives infinity, but the loop then adds no child.
		final double singleFileWeight = 1d / audioFiles.length;
		for (int i = 0; i < audioFiles.length; i++) {
			final File file = audioFiles[i];
			final ProgressObservable fileObservable = new SimpleProgressObservable();
			combinedProgressObservable.addChild(fileObservable, Double.valueOf(singleFileWeight));
			ret.add(parseAudioFile(file));
		}

		return ret;
	}

	/**
	 * Creates the local audio file object for the given file.
	 */
	private LocalAudioFile parseAudioFile(final File file) {
		log.debug("found local file: {}", file.getAbsolutePath());

		return new LocalAudioFile(file.getAbsolutePath());
	}
}
