/*
 * Deletes the locally stored game file at the path its LocalGameFile records, returning TRUE on
 * success and throwing otherwise.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javafx.concurrent.Task;

public class DeleteGameFileTask extends Task<Boolean> {

	private final LocalGameFile gameFile;

	public DeleteGameFileTask(LocalGameFile gameFile) {
		this.gameFile = gameFile;
	}

	@Override
	protected Boolean call() throws Exception {
		File file = new File(gameFile.getLocalPath());
		// Here a missing file or a directory is an error: it raises FileNotFoundException and the
		// task fails.
		if (!file.exists() || !file.isFile())
			throw new FileNotFoundException("Could not find game file " + file);
		if (!file.delete())
			throw new IOException("Could not delete game file " + file);
		updateProgress(1, 1);
		return Boolean.TRUE;
	}
}
