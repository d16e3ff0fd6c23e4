/*
 * Base for FXML controllers: keeps the resource bundle that FXMLLoader passes to initialize, and
 * offers a dispatch helper that forwards an event to a public handler field only when one has been
 * set.
 */
package de._3m5.ravensburger.tiptoi.view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;

abstract public class BaseView implements Initializable {
    private ResourceBundle resources;

    public EventHandler<Event> onShow;

    public EventHandler<Event> onHide;

    protected ResourceBundle getResources() {
        return this.resources;
    }

    @Override
    public void initialize(final URL url, final ResourceBundle bundle) {
        this.resources = bundle;
    }

    /**
     * A handler left null is skipped, so subclasses can fire events before any listener is
     * attached.
     */
    protected <T extends Event> void dispatch(final EventHandler<T> handler, final T event) {
        if (null != handler) {
            handler.handle(event);
        }
    }
}
