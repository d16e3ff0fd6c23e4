/*
 * Deletes each file with the extension gme, in any letter case, lying directly in the device root
 * folder and not in subfolders. It returns false if the root is missing or unreadable or if any
 * delete fails.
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

public class DeleteAllGameFilesTask extends Task<Boolean> {

	private static final Logger log = new LazyInstanceLogger(DeleteAllGameFilesTask.class);
	private final TiptoiDevice device;

	public DeleteAllGameFilesTask(TiptoiDevice device) {
		this.device = device;
	}

	@Override
	protected Boolean call() throws Exception {
		return deleteAllGmeFilesInDirectory(device.getRootFile());
	}

	private boolean deleteAllGmeFilesInDirectory(File dir) {
		boolean result = true;
		if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
			log.debug("no access to gme folder {}", dir.getAbsolutePath());
			result = false;
		} else {
			File[] gmeFiles = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return "gme".equalsIgnoreCase(FilenameUtils.getExtension(name));
				}
			});
			for (int i = 0; i < gmeFiles.length; i++) {
				File file = gmeFiles[i];
				try {
					Files.delete(file.toPath());
					// Progress shows index i of the count, so the first delete reports 0. The
					// update after the loop sets 1/1.
					updateProgress(i, gmeFiles.length);
				} catch (Exception e) {
					log.debug("error by delete file {}", file.getAbsolutePath());
					// A failed delete is logged and remembered, but the remaining files are still
					// deleted.
					result = false;
				}
			}
		}
		updateProgress(1, 1);
		return result;
	}
}
