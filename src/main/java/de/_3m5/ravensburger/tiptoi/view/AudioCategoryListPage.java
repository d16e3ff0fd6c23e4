/*
 * Shows categories as big tiles in two columns and hides those with no matching audio product.
 * Filtering needs the full product list from setAllProducts: for each category, matchesFilter
 * narrows the products linked to that category by the query and then by each selected age, series
 * or price filter, and keeps the category if any product is left. A category whose own name
 * contains the query skips the text test on its products, so the other filters still apply to all
 * of its products.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.Category;
import de._3m5.ravensburger.tiptoi.view.component.CategoryBigTile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class AudioCategoryListPage extends TileListPage<Category, CategoryBigTile> {

    @Override
    public boolean isManagementPage() {
        return false;
    }

    @Override
    public boolean isProductPage() {
        return true;
    }

    @Override
    protected boolean matchesFilter(Category el) {
        // With no filter value at all, every category is shown.
        FilterValue filterValue = getFilterValue();
        if (filterValue == null) {
            return true;
        }

        // allProducts must be set before any filtering; the filters below only chain lazily, and
        // nothing is evaluated until findAny runs.
        Stream<AudioProduct> productsStream = allProducts.stream();
        // Products are linked by identity, so the relation must hold the same Category instance as
        // this tile, not an equal copy.
        productsStream = productsStream.filter(p -> p.getCategories().stream().anyMatch(pcr -> pcr.getCategory() == el));

        String query = StringUtils.trimToNull(filterValue.getQuery());
        if (query != null) {
            String trimmedQuery = query.toLowerCase();
            // A category whose name matches the query is not narrowed by the text test.
            if (!StringUtils.containsIgnoreCase(el.getName(), trimmedQuery)) {
                productsStream = productsStream.filter(p -> (StringUtils.containsIgnoreCase(p.getName(), trimmedQuery))
                        || StringUtils.containsIgnoreCase(p.getSubtitle(), trimmedQuery));
            }
        }

        if (filterValue.getFilterSelections() != null) {
            for (Map.Entry<FilterDefinition, FilterDefinition.Element> selection : filterValue.getFilterSelections().entrySet()) {
                FilterDefinition filterDefinition = selection.getKey();
                FilterDefinition.Element element = selection.getValue();
                if (filterDefinition == FilterDefinition.FILTER_DEFINITION_MIN_MAX_AGE) {
                    // The element value holds two ints, the lower and upper age bound; e.g. {3, 6}
                    // keeps a product with minimum age 4 or 6, and drops one with minimum age 7 or
                    // none.
                    final int[] minMaxAge = (int[]) element.getValue();
                    final int minAge = minMaxAge[0];
                    final int maxAge = minMaxAge[1];
                    productsStream = productsStream.filter(p -> p.getMinAge() != null && p.getMinAge() >= minAge && p.getMinAge() <= maxAge);
                } else if (filterDefinition == FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES) {
                    final String series = (String) element.getValue();
                    // Series are compared ignoring case, and a product with no series passes only
                    // if the selected series is also null.
                    productsStream = productsStream.filter(p -> StringUtils.equalsIgnoreCase(p.getSeries(), series));
                } else if (filterDefinition == FilterDefinition.FILTER_DEFINITION_PRICE) {
                    // The element value is unboxed to a float; e.g. a maxPrice of 10 keeps prices
                    // from 5 up to 10 inclusive, and a product without a price never passes.
                    final float maxPrice = (float) element.getValue();
                    // the same 5 wide price steps as in AudioListPage; the 10000 step stands for 15 and above
                    productsStream = productsStream.filter(p -> p.getPrice() != null && p.getPrice() <= maxPrice
                            && p.getPrice() >= (maxPrice != 10000 ? maxPrice - 5 : 15));
                }
            }
        }

        // a category matches if at least one of its products passes all filters
        return productsStream.findAny().isPresent();
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected void initTileController(CategoryBigTile tileController, Category element) {
        tileController.setCategory(element);
        // A click on a category tile goes to this page's own onTileClicked handler.
        tileController.onTileClicked = this::onTileClicked;
    }

    @Override
    protected Class<CategoryBigTile> getTileControllerClass() {
        return CategoryBigTile.class;
    }

    private List<FilterDefinition> FILTER_DEFINITIONS = Collections.unmodifiableList(Arrays.asList(
            FilterDefinition.FILTER_DEFINITION_MIN_MAX_AGE,
            FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES,
            FilterDefinition.FILTER_DEFINITION_PRICE));

    @Override
    public List<FilterDefinition> getFilterDefinitions() {
        return FILTER_DEFINITIONS;
    }

    @Override
    protected Comparator<Category> getSortingComparator() {
        return null;
    }

    /**
     * Products searched by matchesFilter; the list is not copied.
     */
    private List<AudioProduct> allProducts;

    public List<AudioProduct> getAllProducts() {
        return allProducts;
    }

    public void setAllProducts(List<AudioProduct> allProducts) {
        this.allProducts = allProducts;
    }

}
