/*
 * Popup with a caller-set headline label and an image picked from two bundled pictures.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ConnectTiptoiPopup extends BasePopup {

    @FXML
    private Label headline;
    @FXML
    private Label subtitle;
    @FXML
    private ImageView image;

    public void setHeadline(final String txt) {
        headline.setText(txt);
    }

    /**
     * The path is resolved relative to this class's package by getResourceAsStream; true picks the
     * v4 picture, false the v1 picture.
     */
    public void setShowNewTiptoi(final boolean showNewTiptoi) {
        final String resourceName = showNewTiptoi ?
                "images/tiptoi_connect_v4.png" : "images/tiptoi_connect_v1.png";
        image.setImage(new Image(this.getClass().getResourceAsStream(resourceName)));
    }
}
