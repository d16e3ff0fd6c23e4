/*
 * Tile for one audio product in a management list, built on AudioTile, whose priceLabel,
 * audioProduct, getResources and dispatch it uses. Moving the mouse over the tile shows a hover
 * overlay. updateHoverButtonStatus compares the serial number of the pen the product is registered
 * to with the given device. From that it picks the status image and the tooltip text, and sets
 * whether the first hover button raises a delete event, an add event or stays hidden. Both status
 * images are loaded once and shared by all tiles.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.view.ProductManagementListPage;
import de._3m5.ravensburger.tiptoi.view.event.TileSelectorEvent;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;

public class AudioManagementTile extends AudioTile {

    @FXML
    private VBox hoverContainer;
    @FXML
    private VBox stateTooltip;
    @FXML
    private Polygon tooltipArrow;
    @FXML
    private Button hoverBtn1;
    @FXML
    private Button hoverBtn2;
    @FXML
    private ImageView statusImg;
    @FXML
    private Label tooltipLabel;

    /**
     * Handlers set by the owning page; each one receives a TileSelectorEvent that wraps this tile.
     */
    public EventHandler<TileSelectorEvent> onDelete;
    public EventHandler<TileSelectorEvent> onAdd;

    @FXML
    private void onMouseEntered(Event e) {
        hoverContainer.setVisible(true);
    }

    @FXML
    private void onMouseExited(Event e) {
        hoverContainer.setVisible(false);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // Management tiles show no price, so the label is also taken out of layout and reserves no
        // space.
        priceLabel.setVisible(false);
        priceLabel.setManaged(false);
    }

    /**
     * Requires audioProduct and its license type to be non-null, because both are dereferenced
     * without checks.
     */
    public void updateHoverButtonStatus(TiptoiDevice device) {
        boolean audioOnActivePen = false;
        boolean audioOnOtherPen = false;
        String toolTipText = "";

        TiptoiAudioContentLicenseType tiptoiAudioContentLicenseType = audioProduct.getTiptoiAudioContentLicenseType();
        String audioRegisteredPen = tiptoiAudioContentLicenseType.getTiptoiPenSerialNumber();

        // A null serial number means no pen is registered, so both flags stay false and the add
        // branch runs. For example, registered "A" with device "A" sets the active flag, while
        // registered "B" with device "A" sets the other flag.
        if (audioRegisteredPen != null) {
            if (audioRegisteredPen.equals(device.getSerialNumber())) {
                audioOnActivePen = true;
            } else {
                audioOnOtherPen = true;
            }
        }

        // When the product is bound to a different pen, both hover buttons are hidden, so the tile
        // offers no action.
        if (audioOnOtherPen) {
            statusImg.setImage(getNotAvailableStateImage());

            hoverBtn1.setVisible(false);
            hoverBtn2.setVisible(false);
            toolTipText = getResources().getString("ProductManTile.tooltip.state.otherPen");
        } else if (audioOnActivePen) {
            statusImg.setImage(getPenStateImage());

            hoverBtn1.setText(getResources().getString("ProductManTile.hover.button.delete"));
            // setOnAction replaces any earlier handler, so repeated calls never pile up actions.
            hoverBtn1.setOnAction(event -> dispatch(onDelete, new TileSelectorEvent(this)));
            hoverBtn2.setVisible(false);
            toolTipText = getResources().getString("ProductManTile.tooltip.state.pen");
        } else {
            statusImg.setVisible(false);

            hoverBtn1.setText(getResources().getString("ProductManTile.hover.button.add"));
            hoverBtn1.setOnAction(event -> dispatch(onAdd, new TileSelectorEvent(this)));
            hoverBtn2.setVisible(false);
        }

        tooltipLabel.setText(toolTipText);
        // The tooltip box and its arrow are shown and hidden together while the pointer is over
        // the status image.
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
     * Static cache shared by every tile instance; each field stays null until its getter is first
     * called.
     */
    private static Image penStateImage = null;
    private static Image notAvailableStateImage = null;

    /**
     * Synchronized so that concurrent first calls create only one Image. The path is resolved
     * relative to the ProductManagementListPage class.
     */
    private synchronized static Image getPenStateImage() {
        if (penStateImage == null)
            penStateImage = new Image(ProductManagementListPage.class.getResourceAsStream("images/state_pen.png"));
        return penStateImage;
    }

    private synchronized static Image getNotAvailableStateImage() {
        if (notAvailableStateImage == null) {
            notAvailableStateImage = new Image(ProductManagementListPage.class.getResourceAsStream("images/state_unavailable.png"));
        }
        return notAvailableStateImage;
    }
}
