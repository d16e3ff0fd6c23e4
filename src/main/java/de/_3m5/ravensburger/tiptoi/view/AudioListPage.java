/*
 * Filters and sorts audio products for a four-column tile grid, building one AudioTile per product
 * whose clicks go to the page's onTileClicked. matchesFilter checks the current FilterValue: a
 * non-blank text query and every selected age, series and price filter must all pass.
 * getSortingComparator turns the name-sorting selection into an ascending or descending
 * case-insensitive name comparator. getFilterDefinitions returns the four definitions the page
 * supports.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.view.component.AudioTile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AudioListPage extends TileListPage<AudioProduct, AudioTile> {

    @Override
    protected boolean matchesFilter(AudioProduct el) {
        FilterValue filterValue = getFilterValue();
        // With no filter value, every product matches.
        if (filterValue == null) {
            return true;
        }

        String query = StringUtils.trimToNull(filterValue.getQuery());
        // A query that is null or only whitespace is skipped. Otherwise the name or the subtitle
        // must contain it, ignoring case.
        if (query != null) {
            String trimmedQuery = query.toLowerCase();
            if ((!StringUtils.containsIgnoreCase(el.getName(), trimmedQuery))
                    && !StringUtils.containsIgnoreCase(el.getSubtitle(), trimmedQuery)) {
                return false;
            }
        }

        if (filterValue.getFilterSelections() != null) {
            // Selections are combined with AND, so the first failing one rejects the product.
            // Definitions not handled here, such as the sorting entry, are passed over.
            for (Map.Entry<FilterDefinition, FilterDefinition.Element> selection : filterValue.getFilterSelections().entrySet()) {
                FilterDefinition filterDefinition = selection.getKey();
                FilterDefinition.Element element = selection.getValue();
                if (filterDefinition == FilterDefinition.FILTER_DEFINITION_MIN_MAX_AGE) {
                    // The element value is read as an int array {min, max}, and the product's
                    // minimum age must lie inside it inclusively. For example, {4, 7} accepts 4
                    // and 7 but rejects 8 or a null age.
                    final int[] minMaxAge = (int[]) element.getValue();
                    final int minAge = minMaxAge[0];
                    final int maxAge = minMaxAge[1];
                    if (!(el.getMinAge() != null && el.getMinAge() >= minAge && el.getMinAge() <= maxAge)) {
                        return false;
                    }
                } else if (filterDefinition == FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES) {
                    final String series = (String) element.getValue();
                    // The series comparison ignores case, and a product without a series is
                    // rejected when a non-null series is selected.
                    if (!(StringUtils.equalsIgnoreCase(el.getSeries(), series))) {
                        return false;
                    }
                } else if (filterDefinition == FilterDefinition.FILTER_DEFINITION_PRICE) {
                    final float maxPrice = (float) element.getValue();
                    // price steps are 5 wide; the 10000 step stands for 15 and above
                    if (!(el.getPrice() != null && !(el.getPrice() > maxPrice))) {
                        return false;
                    } else if (maxPrice != 10000) {
                        if (!(el.getPrice() >= (maxPrice - 5))) {
                            return false;
                        }
                    } else if (!(el.getPrice() >= 15)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected int getColumnCount() {
        return 4;
    }

    @Override
    protected void initTileController(AudioTile tileController, AudioProduct element) {
        tileController.setAudioProduct(element);
        tileController.onTileClicked = this::onTileClicked;
    }

    @Override
    protected Class<AudioTile> getTileControllerClass() {
        return AudioTile.class;
    }

    @Override
    public boolean isProductPage() {
        return true;
    }

    @Override
    public boolean isManagementPage() {
        return false;
    }


    private List<FilterDefinition> FILTER_DEFINITIONS = Collections.unmodifiableList(Arrays.asList(
            FilterDefinition.FILTER_DEFINITION_MIN_MAX_AGE,
            FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES,
            FilterDefinition.FILTER_DEFINITION_PRICE,
            FilterDefinition.SORTING_DEFINITION_NAME));

    @Override
    public List<FilterDefinition> getFilterDefinitions() {
        return FILTER_DEFINITIONS;
    }

    private static final Comparator<AudioProduct> SORT_BY_NAME_ASC = new SortByNameComparator(true);
    private static final Comparator<AudioProduct> SORT_BY_NAME_DESC = new SortByNameComparator(false);

    @Override
    protected Comparator<AudioProduct> getSortingComparator() {
        // A null result means no sorting comparator is supplied. It is returned when the filter
        // value, the selection map, the name-sorting element or its Boolean value is missing.
        FilterValue filterValue = getFilterValue();
        if (filterValue == null) {
            return null;
        }
        Map<FilterDefinition, FilterDefinition.Element> filterSelections = filterValue.getFilterSelections();
        if (filterSelections == null) {
            return null;
        }

        FilterDefinition.Element sortingElement = filterSelections.get(FilterDefinition.SORTING_DEFINITION_NAME);
        if (sortingElement == null) {
            return null;
        }

        Boolean ascending = (Boolean) sortingElement.getValue();
        if (ascending == null) {
            return null;
        }

        // Both comparators are shared static instances, so no object is built per call.
        return ascending ? SORT_BY_NAME_ASC : SORT_BY_NAME_DESC;
    }

    private static final class SortByNameComparator implements Comparator<AudioProduct> {
        private final boolean ascending;

        public SortByNameComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(AudioProduct o1, AudioProduct o2) {
            // Names are compared ignoring case, and the result is negated for descending order.
            // For example, "apfel" sorts before "Birne" when ascending and after it when
            // descending.
            int v = o1.getName().compareToIgnoreCase(o2.getName());
            if (ascending) {
                return v;
            }
            return -v;
        }
    }
    
}
