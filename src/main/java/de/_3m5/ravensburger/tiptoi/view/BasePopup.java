/*
 * Popup base view that forwards its FXML close action to the optional public onClose handler.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

abstract public class BasePopup extends BaseView {
    public EventHandler<ActionEvent> onClose;

    @FXML
    protected void onClose(final ActionEvent e) {
        dispatch(onClose, e);
    }
}
