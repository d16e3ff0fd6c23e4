/*
 * Shows audio products as management tiles in four columns, where each tile can be clicked, added
 * or deleted. The page keeps the tile controllers made in the latest rendering, so
 * updateTilesStatus can refresh their hover buttons against the current tiptoi device after new
 * elements are set. Add and delete events from tiles are passed on to the public onTileAdd and
 * onTileDelete handlers. The filter never hides products: choosing the audio type entry only fires
 * onProductManagement.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.view.component.AudioManagementTile;
import de._3m5.ravensburger.tiptoi.view.event.TileSelectorEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javafx.beans.Observable;
import javafx.event.Event;
import javafx.event.EventHandler;

public class AudioManagementListPage extends BaseManagementListPage<AudioProduct, AudioManagementTile> {

    /**
     * Fired with a null event whenever the audio type filter is set to true.
     */
    public EventHandler<Event> onProductManagement;

    /**
     * Filled by initTileController and emptied at the start of each rendering, so it holds only
     * the tiles currently on the page.
     */
    private List<AudioManagementTile> tileControllers = new ArrayList<>();

    public void updateTilesStatus() {
        for (AudioManagementTile tileController : tileControllers) {
            // Each tile is given the current device so that its hover buttons can reflect it; with
            // no tiles nothing happens.
            tileController.updateHoverButtonStatus(getCurrentTiptoiDevice());
        }
    }

    @Override
    public void setElements(List<AudioProduct> elements) {
        super.setElements(elements);
        // Runs after super.setElements so that the status is applied to tiles made for the new
        // elements.
        updateTilesStatus();
    }

    @Override
    protected void onFilterValueChanged(Observable o, FilterValue oldValue, FilterValue newValue) {
        // A cleared filter, or one with no selections, triggers nothing.
        if (newValue == null) {
            return;
        }
        Map<FilterDefinition, FilterDefinition.Element> filterSelections = newValue.getFilterSelections();
        if (filterSelections == null || filterSelections.isEmpty()) {
            return;
        }
        for (Map.Entry<FilterDefinition, FilterDefinition.Element> selection : filterSelections.entrySet()) {
            if (selection.getKey() == FilterDefinition.FILTER_DEFINITION_AUDIO_TYPE) {
                // A null or false value does not dispatch.
                Boolean isAudio = (Boolean) selection.getValue().getValue();
                if (isAudio != null && isAudio) {
                    dispatch(onProductManagement, null);
                }
            }
        }
    }


    static final List<FilterDefinition> FILTER_DEFINITIONS = Collections.unmodifiableList(Arrays.asList(
            FilterDefinition.FILTER_DEFINITION_AUDIO_TYPE));

    @Override
    public List<FilterDefinition> getFilterDefinitions() {
        return FILTER_DEFINITIONS;
    }

    @Override
    protected Class<AudioManagementTile> getTileControllerClass() {
        return AudioManagementTile.class;
    }

    @Override
    protected Comparator<AudioProduct> getSortingComparator() {
        return null;
    }

    @Override
    protected boolean matchesFilter(AudioProduct el) {
        // Every product passes, as the filter acts only as a trigger in onFilterValueChanged.
        return true;
    }

    @Override
    protected int getColumnCount() {
        return 4;
    }

    @Override
    protected void renderElements(List<AudioProduct> elements) throws IOException {
        // the tiles of the previous rendering are replaced
        tileControllers.clear();
        super.renderElements(elements);
    }

    @Override
    protected void initTileController(AudioManagementTile tileController, AudioProduct element) {
        tileController.setAudioProduct(element);
        tileController.onTileClicked = this::onTileClicked;
        tileController.onAdd = this::onProductAdd;
        tileController.onDelete = this::onProductDelete;

        // Registered so that later updateTilesStatus calls reach this tile.
        tileControllers.add(tileController);
    }

    protected void onProductAdd(TileSelectorEvent event) {
        dispatch(onTileAdd, event);
    }

    protected void onProductDelete(TileSelectorEvent event) {
        dispatch(onTileDelete, event);
    }

    public EventHandler<TileSelectorEvent> onTileAdd;
    public EventHandler<TileSelectorEvent> onTileDelete;
}
