/*
 * Controller for a warning dialog whose labels and buttons are injected from FXML. Callers fill
 * the headline, description and remaining-text labels through initPopupValues or the single
 * setters, then show or hide the optional second OK and cancel buttons. Each button click is
 * forwarded to one of the public handler fields through dispatch, which is inherited from
 * BasePopup.
 */
package de._3m5.ravensburger.tiptoi.view;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class WarningPopup extends BasePopup {

    @FXML
    private Label headline;
    @FXML
    private Label warnDesc;
    @FXML
    private Label warnRemaining;
    @FXML
    private Button okBtn;
    @FXML
    private Button ok2Btn;
    @FXML
    private Button cancelBtn;

    /**
     * Handlers the caller assigns before the popup is used; the matching button click is passed to
     * each one unchanged.
     */
    public EventHandler<ActionEvent> onOK;
    public EventHandler<ActionEvent> onOK2;
    public EventHandler<ActionEvent> onCancel;

    @FXML
    private void onOKButton(ActionEvent e) {
        dispatch(onOK, e);
    }

    @FXML
    private void onOK2Button(ActionEvent e) {
        dispatch(onOK2, e);
    }

    @FXML
    private void onCancelButton(ActionEvent e) {
        dispatch(onCancel, e);
    }

    public void initPopupValues(String headline, String warning, String remaining) {
        setHeadline(headline);
        setWarning(warning);
        setWarningRemaining(remaining);
    }

    /**
     * Visibility and managed state are switched together, so a hidden button also gives up its
     * space in the layout.
     */
    public void showCancelBtn() {
        cancelBtn.setVisible(true);
        cancelBtn.setManaged(true);
    }

    public void hideCancelBtn() {
        cancelBtn.setVisible(false);
        cancelBtn.setManaged(false);
    }

    public void showOK2Btn() {
        ok2Btn.setVisible(true);
        ok2Btn.setManaged(true);
    }

    public void hideOK2Btn() {
        ok2Btn.setVisible(false);
        ok2Btn.setManaged(false);
    }

    public void setHeadline(final String txt) {
        headline.setText(txt);
    }

    public void setWarning(final String txt) {
        warnDesc.setText(txt);
    }

    public void setWarningRemaining(final String txt) {
        warnRemaining.setText(txt);
    }

    /**
     * Calls showCancelBtn first, so it reverses any earlier hideCancelBtn, and the cancel button
     * always ends up visible with the given text.
     */
    public void setButtons(String okText, String cancelText) {
        showCancelBtn();
        okBtn.setText(okText);
        cancelBtn.setText(cancelText);
    }

    public void setOKBtnLabel(String label) {
        okBtn.setText(label);
    }

    public void setOK2BtnLabel(String label) {
        ok2Btn.setText(label);
    }

}
