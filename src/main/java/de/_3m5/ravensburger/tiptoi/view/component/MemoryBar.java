/*
 * A reusable memory gauge: the constructor loads the FXML layout, then callers set three label
 * texts and the fill level of a progress bar.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.view.ViewLoader;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Pane;

public class MemoryBar extends Pane {

	@FXML
	private Label memoryLabel;

	@FXML
	private Label spaceFree;

	@FXML
	private Label spaceFull;

	@FXML
	private ProgressBar memoryProgressBar;

	public MemoryBar() {
		try {
			ViewLoader.loadView(this, null);
		} catch (IOException e) {
			// The checked IOException is wrapped so callers of the constructor need not handle it.
			throw new RuntimeException(e);
		}
	}

	public void setLabels(final String memoryLabel, final String spaceFree, final String spaceFull) {
		this.memoryLabel.setText(memoryLabel);
		this.spaceFree.setText(spaceFree);
		this.spaceFull.setText(spaceFull);
	}

	public void setMemoryState(float percentage) {

		// JavaFX reads progress as a fraction from 0 to 1, so 0.5f shows a half-filled bar, not
		// 0.5 percent.
		memoryProgressBar.setProgress(percentage);
	}

}
