/*
 * HBox that loads its own FXML as root and controller, with the home button as first child, and
 * mirrors an observable list of breadcrumb elements. Each element adds a separator label and a
 * button after the home button. Replacing the list moves the one shared list listener from the old
 * list to the new one. Any edit inside the list rebuilds all the crumbs. Clicks go to one handler
 * as a BreadcrumbSelectorEvent: HOME_SELECTED with a null element, or ELEMENT_SELECTED with the
 * clicked element.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.model.BreadcrumbElement;
import de._3m5.ravensburger.tiptoi.view.ViewLoader;
import de._3m5.ravensburger.tiptoi.view.event.BreadcrumbSelectorEvent;

import java.io.IOException;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class BreadcrumbNavigation extends HBox {

    /**
     * The single receiver for home and element clicks. If it is null, clicks are ignored.
     */
    private EventHandler<BreadcrumbSelectorEvent> onBreadcrumbClicked;

    // kept as one instance so it can be removed from the old list again
    private final ListChangeListener<BreadcrumbElement> elementsListener = this::onElementsUpdated;

    private final ObjectProperty<ObservableList<BreadcrumbElement>> elements = new SimpleObjectProperty<>(this,
            "elements");

    public ObjectProperty<ObservableList<BreadcrumbElement>> elementsProperty() {
        return elements;
    }

    public ObservableList<BreadcrumbElement> getElements() {
        return elements.get();
    }

    public void setElements(ObservableList<BreadcrumbElement> elements) {
        this.elements.set(elements);
    }

    /**
     * The FXML is loaded with no resource bundle, and this instance is its root and controller. An
     * IOException is rethrown unchecked, so construction fails.
     */
    public BreadcrumbNavigation() {
        try {
            ViewLoader.loadView(this, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // on parent list change
        elements.addListener((observable, oldList, newList) -> onElementListUpdated(observable, oldList, newList));
    }

    /**
     * Detaching from the old list stops its later edits from redrawing this bar. Setting null
     * leaves the current buttons on screen.
     */
    private void onElementListUpdated(Observable observable, ObservableList<BreadcrumbElement> oldList,
                                      ObservableList<BreadcrumbElement> newList) {
        if (oldList != null)
            oldList.removeListener(elementsListener);
        if (newList != null) {
            newList.addListener(elementsListener);
            refreshElements(newList);
        }
    }

    /**
     * Every change, whether add, remove or permutation, rebuilds from the full list instead of
     * applying the deltas.
     */
    private void onElementsUpdated(ListChangeListener.Change<? extends BreadcrumbElement> change) {
        refreshElements(change.getList());
    }

    /**
     * Example: elements [A, B] give the children Home, separator, A, separator, B, with B
     * disabled.
     */
    private void refreshElements(List<? extends BreadcrumbElement> elements) {
        ObservableList<Node> children = getChildren();

        // remove everything except the home button
        if (children.size() > 1)
            children.remove(1, children.size());
        for (BreadcrumbElement element : elements) {
            Label separator = new Label();
            separator.getStyleClass().add("separator");
            children.add(separator);

            Button elementButton = new Button(element.getLabel());
            elementButton.setOnAction(event -> onElementButton(element));
            children.add(elementButton);

            // indexOf returns the first equal entry. With duplicate equal elements, only a button
            // whose first occurrence is the last index gets disabled.
            if (elements.indexOf(element) == elements.size() - 1)
                elementButton.setDisable(true);
        }
    }

    @FXML
    private void onHomeButton(ActionEvent e) {
        if (onBreadcrumbClicked != null) {
            onBreadcrumbClicked.handle(new BreadcrumbSelectorEvent(BreadcrumbSelectorEvent.HOME_SELECTED, null));
        }
    }

    private void onElementButton(BreadcrumbElement element) {
        if (onBreadcrumbClicked != null)
            onBreadcrumbClicked.handle(new BreadcrumbSelectorEvent(BreadcrumbSelectorEvent.ELEMENT_SELECTED, element));
    }

    public EventHandler<BreadcrumbSelectorEvent> getOnBreadcrumbClicked() {
        return onBreadcrumbClicked;
    }

    public void setOnBreadcrumbClicked(EventHandler<BreadcrumbSelectorEvent> onBreadcrumbClicked) {
        this.onBreadcrumbClicked = onBreadcrumbClicked;
    }
}
