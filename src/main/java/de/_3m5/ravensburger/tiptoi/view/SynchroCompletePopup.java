/*
 * Popup controller that sets its image to one of two bundled, class-relative pictures chosen by a
 * boolean flag.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class SynchroCompletePopup extends BasePopup {

    @FXML
    private ImageView image;

    public void setShowNewTiptoi(boolean isV4) {
        String path = isV4 ? "images/tiptoi_synchonized_v4.png" : "images/tiptoi_synchonized_v1.png";
        image.setImage(new Image(getClass().getResourceAsStream(path)));
    }
}
