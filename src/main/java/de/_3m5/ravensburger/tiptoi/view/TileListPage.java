/*
 * Generic page that shows a list as a grid of tiles, after filtering and optional sorting. Each
 * tile is loaded from its own FXML view. Any new element list or filter value runs filterElements,
 * then renderElements, which rebuilds the grid from scratch. Subclasses supply the filter
 * predicate, the comparator, the column count, the tile controller class and the tile setup. Tile
 * clicks are forwarded to the public onTileSelected handler through dispatch.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.view.component.Tile;
import de._3m5.ravensburger.tiptoi.view.event.TileSelectorEvent;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.Logger;

public abstract class TileListPage<T, S extends Tile> extends ProductFilterBasePage {

    private final Logger log = new LazyInstanceLogger(TileListPage.class);

    @FXML
    private GridPane grid;

    public EventHandler<TileSelectorEvent> onTileSelected;

    private final ObjectProperty<List<T>> elements = new SimpleObjectProperty<>(this, "elements");

    /**
     * Both listeners are registered at construction, so every later setElements call or filter
     * change re-renders, including a binding made by subclasses.
     */
    protected TileListPage() {
        // if the elements have changed on bind we have to filter again
        elements.addListener(o -> updateFilteredElements());

        // when the filterValue changes, filter and render the entries
        filterValueProperty().addListener((observable, oldValue, newValue) -> onFilterValueChanged(observable, oldValue, newValue));
    }

    /**
     * A protected hook, so subclasses can add behaviour before or after the standard re-render.
     */
    protected void onFilterValueChanged(Observable observable, FilterValue oldValue, FilterValue newValue) {
        updateFilteredElements();
    }

    /**
     * Render failures, such as an IOException from loading a tile view, are logged and not thrown
     * out of the property listener. The grid may then hold only the tiles added before the
     * failure.
     */
    protected void updateFilteredElements() {
        try {
            renderElements(filterElements());
        } catch (Exception e) {
            log.error("Could not render elements.", e);
        }
    }

    protected void onTileClicked(TileSelectorEvent event) {
        dispatch(onTileSelected, event);
    }

    /**
     * A null list yields null, which renderElements treats as clear-only. Sorting happens after
     * filtering, so the comparator only sees matching entries. The result is a new list, and the
     * source list is left as it is.
     */
    private List<T> filterElements() {
        List<T> allElements = getElements();
        if (allElements == null) {
            return null;
        }
        Stream<T> elementStream = allElements.stream();

        // apply the filter
        elementStream = elementStream.filter(this::matchesFilter);

        // apply optional sorting
        final Comparator<T> comparator = getSortingComparator();
        if (comparator != null) {
            elementStream = elementStream.sorted(comparator);
        }
        return elementStream.collect(Collectors.toList());
    }

    protected abstract Comparator<T> getSortingComparator();

    protected abstract boolean matchesFilter(T element);

    /**
     * An empty list shows only the localized empty label in cell 0,0, and the loop adds nothing.
     */
    protected void renderElements(List<T> elements) throws IOException {
        grid.getChildren().clear();

        if (elements == null)
            return;
        if (elements.size() == 0) {
            Label emptyListLabel = new Label(getResources().getString("ProductFilter.empty"));
            emptyListLabel.getStyleClass().add("list-empty");
            grid.add(emptyListLabel, 0, 0);
        }
        // Tiles are placed row by row. With 3 columns, elements 0, 1 and 2 fill row 0, and element
        // 3 wraps to column 0 of row 1. getColumnCount must return at least 1, or the modulo
        // throws.
        int colIdx = 0;
        int rowIdx = 0;
        int colCount = getColumnCount();
        for (T element : elements) {
            // Each element gets a new view and controller instance from the FXML named after the
            // tile class.
            FXMLLoader loader = ViewLoader.loadView(getTileControllerClass(), getResources());
            S tileController = loader.getController();
            initTileController(tileController, element);
            Node node = loader.getRoot();
            grid.add(node, colIdx, rowIdx);
            if (++colIdx == colCount)
                rowIdx++;
            colIdx %= colCount;
        }
    }

    protected abstract int getColumnCount();

    protected abstract void initTileController(S tile, T entry);

    protected abstract Class<S> getTileControllerClass();

    public ObjectProperty<List<T>> elementsProperty() {
        return elements;
    }

    public List<T> getElements() {
        return elements.get();
    }

    public void setElements(List<T> elements) {
        this.elements.set(elements);
    }
}
