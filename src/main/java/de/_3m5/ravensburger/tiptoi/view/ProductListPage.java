/*
 * Filters and sorts products shown as tiles in a four-column list. matchesFilter keeps a product
 * only when it passes both the text query and the min-age selection taken from the current filter
 * value. getSortingComparator picks an ascending or descending name comparator from the sorting
 * selection. Each tile gets its product and routes clicks to onTileClicked.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.view.component.ProductTile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ProductListPage displays a list of {@link Product}'s.
 *
 * <p>
 * The user may type in a search term and use the min age filter to reduce the list to certain types of products.
 */
public class ProductListPage extends TileListPage<Product,ProductTile>
{
	@Override
	protected boolean matchesFilter(Product el)
	{
		FilterValue filterValue=getFilterValue();
		if (filterValue==null) return true;

		// A null or blank query turns text matching off. Otherwise the trimmed query must occur,
		// ignoring case, in the name or the subtitle; for example " zoo " matches a name
		// containing "Zoo".
		String query=StringUtils.trimToNull(filterValue.getQuery());
		if (query!=null)
		{
			String trimmedQuery=query.toLowerCase();
			if (!StringUtils.containsIgnoreCase(el.getName(),trimmedQuery)
					&& !StringUtils.containsIgnoreCase(el.getSubtitle(),trimmedQuery))
			{
				return false;
			}
		}

		if (filterValue.getFilterSelections()!=null)
		{
			// This loop skips selections for other definitions, such as sorting.
			for (Map.Entry<FilterDefinition,FilterDefinition.Element> selection : filterValue.getFilterSelections().entrySet())
			{
				FilterDefinition filterDefinition=selection.getKey();
				FilterDefinition.Element element=selection.getValue();
				// min-age filter
				if (filterDefinition==FilterDefinition.FILTER_DEFINITION_MIN_AGE)
				{
					// A product passes only with a known minimum age no higher than the selected
					// one: with 4 selected, min age 3 or 4 passes, while 5 or a null age fails.
					int minAge=(Integer)element.getValue();
					if (!(el.getMinAge()!=null && el.getMinAge()<=minAge)) return false;
				}
			}
		}

		return true;
	}

	@Override
	protected int getColumnCount()
	{
		return 4;
	}

	@Override
	protected void initTileController(ProductTile tileController, Product element)
	{
		tileController.setProduct(element);
		tileController.onTileClicked=event->onTileClicked(event);

	}

	@Override
	protected Class<ProductTile> getTileControllerClass()
	{
		return ProductTile.class;
	}

	@Override
	public boolean isProductPage()
	{
		return true;
	}

	@Override
	public boolean isManagementPage()
	{
		return false;
	}

	/**
	 * The page offers the min-age filter and then the name sorting, in a read-only list.
	 */
	final static List<FilterDefinition> FILTER_DEFINITIONS=Collections.unmodifiableList(Arrays.asList(FilterDefinition.FILTER_DEFINITION_MIN_AGE,FilterDefinition.SORTING_DEFINITION_NAME));

	@Override
	public List<FilterDefinition> getFilterDefinitions()
	{
		return FILTER_DEFINITIONS;
	}

	private final static Comparator<Product> SORT_BY_NAME_ASC=new SortByNameComparator(true);
	private final static Comparator<Product> SORT_BY_NAME_DESC=new SortByNameComparator(false);

	@Override
	protected Comparator<Product> getSortingComparator()
	{
		FilterValue filterValue=getFilterValue();
		// Any missing piece, whether the filter value, the selections, the sorting element or its
		// Boolean, yields null instead of a comparator.
		if (filterValue==null) return null;

		Map<FilterDefinition,FilterDefinition.Element> filterSelections=filterValue.getFilterSelections();
		if (filterSelections==null) return null;

		FilterDefinition.Element sortingElement=filterSelections.get(FilterDefinition.SORTING_DEFINITION_NAME);
		if (sortingElement==null) return null;

		Boolean ascending=(Boolean)sortingElement.getValue();
		if (ascending==null) return null;

		return (ascending ? SORT_BY_NAME_ASC : SORT_BY_NAME_DESC);
	}

	private final static class SortByNameComparator implements Comparator<Product>
	{
		private final boolean ascending;

		public SortByNameComparator(boolean ascending)
		{
			super();

			this.ascending=ascending;
		}

		@Override
		public int compare(Product o1, Product o2)
		{
			// Names compare ignoring case, so "apple" sorts before "Banana" when ascending;
			// descending negates the result.
			int v=o1.getName().compareToIgnoreCase(o2.getName());
			if (ascending) return v;
			return -v;
		}
	}

}
