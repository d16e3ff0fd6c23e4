/*
 * Popup that lists invalid game files and forwards its OK button to onOK. initText adds one grey
 * label per file, showing the file's local path, to the gameList box.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class InvalidGamesPopup extends BasePopup {

    @FXML
    private Button okBtn;
    @FXML
    private VBox gameList;

    public EventHandler<ActionEvent> onOK;
    public EventHandler<ActionEvent> onCancel;

    /**
     * Labels are appended, never replaced, so calling this twice lists every file twice. An empty
     * list adds nothing.
     */
    public void initText(List<LocalGameFile> invalidGameFiles) {
        for (LocalGameFile game : invalidGameFiles) {
            final Label label = new Label(game.getLocalPath());
            label.getStyleClass().add("text-grey");
            gameList.getChildren().add(label);
        }
    }

    @FXML
    public void onOKButton(final ActionEvent e) {
        dispatch(onOK, e);
    }
}
