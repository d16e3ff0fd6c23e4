/*
 * Immutable pairing of a free-text query with the element chosen for each filter definition, which
 * toString renders as one line.
 */
package de._3m5.ravensburger.tiptoi.model;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition.Element;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Represents set filter values and their applied value.
 */
public class FilterValue {

    private final String query;
    /**
     * Keys are FilterDefinition instances, which lack equals and hashCode, so lookups match by
     * identity.
     */
    private final Map<FilterDefinition, Element> filterSelections;

    public FilterValue(String query, Map<FilterDefinition, Element> filterSelections) {

        this.query = query;

        // A null map stays null rather than becoming an empty map, so getFilterSelections may
        // return null.
        if (filterSelections == null) {

            this.filterSelections = null;
        } else {

            // Unmodifiable view: it cannot be changed through this object, but edits to the passed
            // map still appear here.
            this.filterSelections = Collections.unmodifiableMap(filterSelections);
        }
    }

    public String getQuery() {
        return query;
    }

    public Map<FilterDefinition, Element> getFilterSelections() {
        return filterSelections;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("[query=").append(query);

        if (filterSelections != null) {

            // Output order follows the wrapped map. For example, query "abc" with the min-age 4
            // element gives "FilterValue[query=abc, ProductFilter.MinAge=4]".
            for (Entry<FilterDefinition, Element> selection : filterSelections.entrySet()) {

                sb.append(", ").append(selection.getKey().getLabelKey());
                sb.append("=").append(selection.getValue().getValue());
            }
        }
        sb.append("]");

        return sb.toString();
    }
}
