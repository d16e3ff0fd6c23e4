/*
 * Builds a JavaFX error dialog that first logs the header and throwable. It then shows the message
 * as content text and the full stack trace in a read-only, unwrapped text area inside the
 * expandable details pane.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.apache.logging.log4j.Logger;

/**
 * Error dialog that shows the stack trace of an exception in its expandable area.
 */
public class ErrorAlert extends Alert {

    private static final Logger log = new LazyInstanceLogger(ErrorAlert.class);

    public ErrorAlert(String title, String header, Throwable throwable) {
        super(AlertType.ERROR);
        log.error(header, throwable);

        setTitle(title);
        setHeaderText(header);
        // With no throwable, the dialog keeps only its title and header, with no content text or
        // details section; the logger above has already received the null.
        if (throwable == null) {
            return;
        }
        // Falls back to toString, which gives the class name, when the throwable has no localized
        // message.
        setContentText(throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString());

        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));

        TextArea textArea = new TextArea(stackTrace.toString());
        textArea.setEditable(false);
        textArea.setWrapText(false);
        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(textArea, Priority.ALWAYS);
        GridPane.setHgrow(textArea, Priority.ALWAYS);

        GridPane content = new GridPane();
        content.setMaxWidth(Double.MAX_VALUE);
        content.add(new Label("Details:"), 0, 0);
        content.add(textArea, 0, 1);

        getDialogPane().setExpandableContent(content);
    }
}
