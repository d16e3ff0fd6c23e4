/*
 * Shows a progress bar with headline, description, remaining and time labels, plus a cancel button
 * whose click hands the onCancel handler field to dispatch. The progress value lives in the bar's
 * own property, so getProgress reads exactly what the bar shows.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class ProgressPopup extends BasePopup {

	@FXML private ProgressBar progressBar;
	@FXML private Label headline;
	@FXML private Label loadDesc;
	@FXML private Label loadRemaining;
	@FXML private Label time;
	@FXML private Button cancelBtn;

	public EventHandler<ActionEvent> onCancel;

	public DoubleProperty progressProperty() {
		return progressBar.progressProperty();
	}

	public double getProgress() {
		return progressProperty().get();
	}

	public void setProgress(double progress) {
		/* values below 0.1 are ignored */
		if(progress >= 0.1) {
		// A value such as 0.05 leaves the bar at its previous value; writing through
		// progressProperty directly skips this threshold.
		progressProperty().set(progress);
		}

	}

	public void initPopupValues(String headline, String description, String remaining) {
		setHeadline(headline);
		setDescription(description);
		setRemaining(remaining);
	}

	public void setHeadline(String txt) {
		headline.setText(txt);
	}

	public void setDescription(String desc) {
		loadDesc.setText(desc);
	}

	public void setRemaining(String txt) {
		loadRemaining.setText(txt);
	}

	public void setTime(String txt) {
		this.time.setText(txt);
	}

	/**
	 * The cancel button and the time label are only made visible here; nothing in this class hides
	 * them again.
	 */
	public void showCancelButton() {
		cancelBtn.setVisible(true);
	}

	public void showTime() {
		time.setVisible(true);
	}

	@FXML
	public void onCancel(ActionEvent e) {
		dispatch(onCancel,e);
	}

}
