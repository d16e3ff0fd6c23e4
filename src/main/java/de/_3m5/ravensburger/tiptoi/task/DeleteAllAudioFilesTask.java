/*
 * Deletes every file with the extension rav, in any letter case, lying directly inside the stories
 * and songs folders under the device root. It returns true only if both folders are readable and
 * every deletion succeeds.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;

import javafx.concurrent.Task;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;

public class DeleteAllAudioFilesTask extends Task<Boolean> {

	private static final Logger log = new LazyInstanceLogger(DeleteAllAudioFilesTask.class);
	private final TiptoiDevice device;

	public DeleteAllAudioFilesTask(TiptoiDevice device) {
		this.device = device;
	}

	@Override
	protected Boolean call() throws Exception {
		// These Files are built only for their names, so the folders actually scanned are
		// root/stories and root/songs.
		File subDirStories = new File(device.getRootFile().getPath(), "stories");
		File subDirSongs = new File(device.getRootFile().getPath(), "songs");
		// The non-short-circuit & makes the songs folder get processed even when the stories
		// folder failed.
		return (deleteAllAudioFilesInDirectory(new File(device.getRootFile(), subDirStories.getName())) &
				deleteAllAudioFilesInDirectory(new File(device.getRootFile(), subDirSongs.getName())));
	}

	private boolean deleteAllAudioFilesInDirectory(File dir) {
		boolean result = true;
		// A missing or unreadable folder counts as a failure, not as an empty folder.
		if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
			log.debug("no access to gme folder {}", dir.getAbsolutePath());
			result = false;
		} else {
			File[] audioFiles = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return "rav".equalsIgnoreCase(FilenameUtils.getExtension(name));
				}
			});
			for (int i = 0; i < audioFiles.length; i++) {
				File file = audioFiles[i];
				try {
					Files.delete(file.toPath());
					// Progress restarts for each folder and shows index i of the count after each
					// delete. The final 1/1 below marks the end even when deletions failed.
					updateProgress(i, audioFiles.length);
				} catch (Exception e) {
					log.debug("error by delete file {}", file.getAbsolutePath());
					result = false;
				}
			}
		}
		updateProgress(1, 1);
		return result;
	}
}
