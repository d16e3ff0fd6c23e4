/*
 * Describes filter and sort controls as a label key plus a list of selectable elements. Each
 * element pairs its own label key with an arbitrary value object; the predefined constants use
 * Integer, int array, Float or Boolean values. The static constants are shared instances, so
 * anything set on their elements, such as a resource bundle, is seen by every user.
 * Element.toString resolves the display text, so UI controls can render elements directly.
 */
package de._3m5.ravensburger.tiptoi.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Definition of a product/content filter which can be used with the UI to build filter controls.
 */
public class FilterDefinition {

    /**
     * Element values are boxed Integers, so readers must cast getValue() to match.
     */
    public static final FilterDefinition FILTER_DEFINITION_MIN_AGE = new FilterDefinition( //
            "ProductFilter.MinAge", //
            new Element("ProductFilter.MinAge.4", Integer.valueOf(4)), //
            new Element("ProductFilter.MinAge.5", Integer.valueOf(5)), //
            new Element("ProductFilter.MinAge.6", Integer.valueOf(6)), //
            new Element("ProductFilter.MinAge.7", Integer.valueOf(7)), //
            new Element("ProductFilter.MinAge.8", Integer.valueOf(8)) //
            );

    /**
     * Each value is a two-entry int array holding the lower and upper age bound, for example {4,
     * 7}.
     */
    public static final FilterDefinition FILTER_DEFINITION_MIN_MAX_AGE = new FilterDefinition( //
            "ProductFilter.MinMaxAge", //
            new Element("ProductFilter.MinMaxAge.4-7", new int[] {4, 7}), //
            new Element("ProductFilter.MinMaxAge.7-10", new int[] {7, 10}) //
            );

    /**
     * Created with no elements and not final, so the reference can be reassigned at runtime. It
     * shares its label key with the audio series definition.
     */
    public static FilterDefinition FILTER_DEFINITION_PRODUCT_SERIES = new FilterDefinition("ProductFilter.Series");

    public static FilterDefinition FILTER_DEFINITION_AUDIO_SERIES = new FilterDefinition("ProductFilter.Series");

    /**
     * Values are Float amounts, and the first element carries zero.
     */
    public static final FilterDefinition FILTER_DEFINITION_PRICE = new FilterDefinition( //
            "ProductFilter.Price", //
            new Element("ProductFilter.Price.free", Float.valueOf(.0f)), //
            new Element("ProductFilter.Price.5", Float.valueOf(5.0f)), //
            new Element("ProductFilter.Price.10", Float.valueOf(10.0f)), //
            new Element("ProductFilter.Price.15", Float.valueOf(15.0f)), //
            new Element("ProductFilter.Price.expensive", Float.valueOf(10000.0f)) //
            );

    public static final FilterDefinition FILTER_DEFINITION_PRODUCT_TYPE = new FilterDefinition( //
            "ProductFilter.ProductType.Product", //
            new Element("ProductFilter.ProductType.Audio", true) //
            );

    public static final FilterDefinition FILTER_DEFINITION_AUDIO_TYPE = new FilterDefinition( //
            "ProductFilter.ProductType.Audio", //
            new Element("ProductFilter.ProductType.Product", true) //
            );

    /**
     * The Boolean value separates ascending (true) from descending (false).
     */
    public static final FilterDefinition SORTING_DEFINITION_NAME = new FilterDefinition( //
            "ProductFilter.SortByName", //
            new Element("ProductFilter.SortByName.Ascending", true), //
            new Element("ProductFilter.SortByName.Descending", false) //
            );

    private final String labelKey;
    private final List<Element> elements;

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list. set works, but add or remove
     * throw UnsupportedOperationException. With no arguments the list is empty.
     */
    @SafeVarargs
    public FilterDefinition(String labelKey, Element... elements) {
        this.labelKey = labelKey;
        this.elements = Arrays.asList(elements);
    }

    /**
     * The list is an unmodifiable view, so later changes to the caller's list still show through.
     * A null list throws NullPointerException.
     */
    public FilterDefinition(String labelKey, List<Element> elements) {
        this.labelKey = labelKey;
        this.elements = Collections.unmodifiableList(elements);
    }

    public String getLabelKey() {
        return labelKey;
    }

    public List<Element> getElements() {
        return elements;
    }

    /**
     * One selectable option. It has no equals or hashCode, so instances compare by identity.
     */
    public static class Element {

        private final String labelKey;
        private final Object value;

        /**
         * Optional bundle, used only by toString to localize labelKey. When it is null, the raw
         * key is shown.
         */
        private ResourceBundle resources;

        public Element(String labelKey, Object value) {
            this.labelKey = labelKey;
            this.value = value;
        }

        public String getLabelKey() {
            return labelKey;
        }

        public Object getValue() {
            return value;
        }

        public ResourceBundle getResources() {
            return resources;
        }

        public void setResources(ResourceBundle resources) {
            this.resources = resources;
        }

        @Override
        public String toString() {
            // The text is resolved in order: localized label, then raw label key, then the value's
            // own toString.
            if (labelKey != null) {

                if (resources != null) {
                    // Throws MissingResourceException if the bundle lacks the key.
                    return resources.getString(labelKey);
                } else {
                    return labelKey;
                }
            } else {

                return value.toString();
            }
        }
    }
}
