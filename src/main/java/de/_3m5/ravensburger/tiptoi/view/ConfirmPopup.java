/*
 * Popup with two FXML buttons whose texts the caller sets and whose clicks go to the onBtn1 and
 * onBtn2 handlers through dispatch.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class ConfirmPopup extends BasePopup {

    @FXML
    private Button btn1;
    @FXML
    private Button btn2;

    public EventHandler<ActionEvent> onBtn1;
    public EventHandler<ActionEvent> onBtn2;

    //Initialize for a single button popup
    public void initText(String btn1Txt) {
        btn1.setText(btn1Txt);
    }

    /**
     * btn1 and btn2 are injected by FXMLLoader, so both initText variants must run after the FXML
     * is loaded.
     */
    public void initText(String btn1Txt, String btn2Txt) {
        btn1.setText(btn1Txt);
        btn2.setText(btn2Txt);
    }

    @FXML
    public void onBtn1(final ActionEvent e) {
        dispatch(onBtn1, e);
    }

    @FXML
    public void onBtn2(final ActionEvent e) {
        dispatch(onBtn2, e);
    }

    /**
     * Only visibility changes here; the button stays managed, so it still takes its layout space.
     */
    public void hideBtn2() {
        btn2.setVisible(false);
    }
}
