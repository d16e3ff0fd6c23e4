/*
 * An abstract clickable tile with an image and a name label; a click bound in FXML calls
 * onTileClicked, which hands the tile to the handler field of the same name.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.view.BaseView;
import de._3m5.ravensburger.tiptoi.view.event.TileSelectorEvent;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * Base class for clickable tiles with an image and a name label.
 */
public abstract class Tile extends BaseView {

	public EventHandler<TileSelectorEvent> onTileClicked;

	@FXML
	protected ImageView imageView;

	@FXML
	protected Label nameLabel;

	@FXML
	public void onTileClicked(Event event) {
		dispatch(onTileClicked, new TileSelectorEvent(this));
	}
}
