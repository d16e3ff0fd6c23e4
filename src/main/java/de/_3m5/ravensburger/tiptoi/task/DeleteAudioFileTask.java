/*
 * Deletes one audio file from a tiptoi device and picks its folder from the product's first
 * category.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.Category;

import java.io.File;
import java.io.IOException;

import javafx.concurrent.Task;

public class DeleteAudioFileTask extends Task<Boolean> {

	private final String fileName;
	private final AudioProduct audioProduct;
	private final TiptoiDevice device;

	public DeleteAudioFileTask(String fileName, AudioProduct audioProduct, final TiptoiDevice device) {
		this.fileName = fileName;
		this.audioProduct = audioProduct;
		this.device = device;
	}

	@Override
	protected Boolean call() throws Exception {
		// Only the first category entry decides the folder. An empty category list throws
		// IndexOutOfBoundsException.
		Category category = audioProduct.getCategories()
								.get(0)
								.getCategory();

		// A category that is both audio and book, such as an audio book, maps to "stories". Every
		// other category, including audio-only ones, maps to "songs".
		String subPath = (category.isAudioCategory() && category.isBookCategory()) ? "stories" : "songs";
		File subFile = new File(device.getRootFile()
									.getPath(), subPath);
		File file = new File(subFile, fileName);
		// A missing path or a directory returns FALSE without failing. A delete that fails on an
		// existing file throws IOException.
		if (!file.exists())
			return Boolean.FALSE;
		if (!file.isFile())
			return Boolean.FALSE;
		if (!file.delete())
			throw new IOException("Could not delete audio file " + file);
		updateProgress(1, 1);
		return Boolean.TRUE;
	}
}
