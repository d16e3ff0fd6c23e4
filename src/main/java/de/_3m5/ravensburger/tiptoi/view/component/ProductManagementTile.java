/*
 * Extends the product tile with a pen or computer status icon, a tooltip for that icon, and hover
 * buttons that raise add or delete events. updateTileManagementState reads the product's tiptoi
 * and local game files and rewires the icon, button texts, handlers and tooltip to match. It can
 * be called again after those files change. The two status images are loaded once and shared by
 * all tiles.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.view.ProductManagementListPage;
import de._3m5.ravensburger.tiptoi.view.event.TileSelectorEvent;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;

/**
 * Product tile with hover buttons for adding or deleting the product and a status icon
 * that shows whether the game file is on the pen or on the computer.
 */
public class ProductManagementTile extends ProductTile {

	@FXML
	private VBox hoverContainer;

	@FXML
	private VBox stateTooltip;

	@FXML
	private Polygon tooltipArrow;

	@FXML
	private Label tooltipLabel;

	@FXML
	private Button hoverBtn1;
	@FXML
	private Button hoverBtn2;

	@FXML
	private ImageView statusImg;


	/**
	 * Handlers set by the owning page; the hover buttons pass this tile to them as a
	 * TileSelectorEvent.
	 */
	public EventHandler<TileSelectorEvent> onDelete;
	public EventHandler<TileSelectorEvent> onAdd;

	/**
	 * Lazily loaded and shared by every tile, so each icon is decoded only once.
	 */
	private static Image penStateImage = null;
	private static Image computerStateImage = null;


	/**
	 * The hover buttons are shown only while the pointer is over the tile.
	 */
	@FXML
	private void onMouseEntered(Event e) {
		hoverContainer.setVisible(true);
	}

	@FXML
	private void onMouseExited(Event e) {
		hoverContainer.setVisible(false);
	}

	/**
	 * A file on the pen takes precedence: if both game files exist, the pen branch runs and only a
	 * delete button is offered.
	 */
	public void updateTileManagementState() {
		final boolean downloaded = product.getLocalGameFile() != null;
		final boolean onTiptoi = product.getTiptoiGameFile() != null;

		String toolTipText = "";
		if (onTiptoi) {
			statusImg.setImage(getPenStateImage());
			hoverBtn1.setText(getResources().getString("ProductManTile.hover.button.delete"));
			// setOnAction replaces any earlier handler, so repeated calls never stack actions.
			hoverBtn1.setOnAction(event -> dispatch(onDelete, new TileSelectorEvent(this)));

			hoverBtn2.setVisible(false);
			toolTipText = getResources().getString("ProductManTile.tooltip.state.pen");
		} else if (downloaded) {
			statusImg.setImage(getComputerStateImage());
			hoverBtn1.setText(getResources().getString("ProductManTile.hover.button.add"));
			hoverBtn2.setText(getResources().getString("ProductManTile.hover.button.delete"));

			hoverBtn1.setOnAction(event -> dispatch(onAdd, new TileSelectorEvent(this)));
			hoverBtn2.setOnAction(event -> dispatch(onDelete, new TileSelectorEvent(this)));
			hoverBtn2.setVisible(true);
			toolTipText = getResources().getString("ProductManTile.tooltip.state.pc");
		} else {
			// Not downloaded and not on the pen: there is no icon and the tooltip text stays
			// empty.
			statusImg.setImage(null);
			hoverBtn1.setText(getResources().getString("ProductManTile.hover.button.add"));
			hoverBtn1.setOnAction(event -> dispatch(onAdd, new TileSelectorEvent(this)));
			hoverBtn2.setVisible(false);
		}

		tooltipLabel.setText(toolTipText);

		// These are reassigned on each call, replacing the previous handlers rather than adding to
		// them.
		statusImg.setOnMouseEntered(event -> {
			stateTooltip.setVisible(true);
			tooltipArrow.setVisible(true);
		});

		statusImg.setOnMouseExited(event -> {
			stateTooltip.setVisible(false);
			tooltipArrow.setVisible(false);
		});

	}

	/**
	 * The resource path is resolved relative to the package of ProductManagementListPage;
	 * synchronized keeps concurrent first calls from loading twice.
	 */
	private static synchronized Image getPenStateImage() {
		if (penStateImage == null) {
			penStateImage = new Image(ProductManagementListPage.class.getResourceAsStream("images/state_pen.png"));
		}

		return penStateImage;
	}

	private static synchronized Image getComputerStateImage() {
		if (computerStateImage == null) {
			computerStateImage = new Image(ProductManagementListPage.class.getResourceAsStream("images/state_computer.png"));
		}

		return computerStateImage;
	}
}
