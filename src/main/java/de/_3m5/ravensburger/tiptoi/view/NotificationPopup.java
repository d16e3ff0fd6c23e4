/*
 * Single-button popup that shows a caller-supplied notification text and forwards the button click
 * to onBtn1.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class NotificationPopup extends BasePopup {

    @FXML
    private Button btn1;
    @FXML
    private Label notificationLabel;

    public EventHandler<ActionEvent> onBtn1;

    /**
     * Both controls are FXML-injected fields, so this must run after the FXML has been loaded.
     */
    public void initText(String btn1Txt, String notification) {
        notificationLabel.setText(notification);
        btn1.setText(btn1Txt);
    }

    @FXML
    public void onBtn1(final ActionEvent e) {
        dispatch(onBtn1, e);
    }

}
