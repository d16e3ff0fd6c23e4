/*
 * Pane that loads its own FXML as root and controller and wraps IO failures in a RuntimeException.
 * The firmware label exists only after that load, so setFirmwareVersion works only on a fully
 * constructed footer.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.view.ViewLoader;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class ManagementFooter extends Pane {

    @FXML
    private Label firmwareVersion;

    public ManagementFooter() {
        try {
            ViewLoader.loadView(this, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void setFirmwareVersion(String firmwareVersionTxt) {
        firmwareVersion.setText(firmwareVersionTxt);
    }
}
