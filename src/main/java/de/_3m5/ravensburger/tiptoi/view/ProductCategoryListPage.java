package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.model.db.Category;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.view.component.CategoryTile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ProductCategoryListPage represents the {@link Category} list page.
 *
 * <p>
 * The implementation is similar to {@link ProductListPage}, but uses {@link Category}'s instead of
 * {@link Product}'s.
 *
 * <p>
 * The Category is represented by a {@link CategoryTile}.
 */
public class ProductCategoryListPage extends TileListPage<Category,CategoryTile>
{
	// all products (regardless of current filter and categories)
	private List<Product> allProducts;

	@Override
	public boolean isManagementPage()
	{
		return false;
	}

	@Override
	public boolean isProductPage()
	{
		return true;
	}

	@Override
	protected boolean matchesFilter(Category el)
	{
		FilterValue filterValue=getFilterValue();
		if (filterValue==null) return true;
		// Products matching category
		Stream<Product> productsStream=allProducts.stream();

		productsStream=productsStream.filter(p->p.getCategories().stream().anyMatch(pcr->pcr.getCategory()==el));
		// Apply search filter to reduce search space (but only if category does not match)
		String query=StringUtils.trimToNull(filterValue.getQuery());
		if (query!=null)
		{
			final String trimmedQuery=query.toLowerCase();
			if (!StringUtils.containsIgnoreCase(el.getName(),trimmedQuery))
			{
				productsStream=productsStream.filter(p->StringUtils.containsIgnoreCase(p.getName(),trimmedQuery) || StringUtils.containsIgnoreCase(p.getSubtitle(),trimmedQuery));
			}
		}

		if (filterValue.getFilterSelections()!=null)
		{
			for (Map.Entry<FilterDefinition,FilterDefinition.Element> selection : filterValue.getFilterSelections().entrySet())
			{
				FilterDefinition filterDefinition=selection.getKey();
				FilterDefinition.Element element=selection.getValue();
				// min-age filter
				if (filterDefinition==FilterDefinition.FILTER_DEFINITION_MIN_AGE)
				{
					int minAge=(Integer)element.getValue();
					productsStream=productsStream.filter(p->(p.getMinAge()!=null && p.getMinAge()<=minAge));
				}
			}
		}

		return productsStream.findAny().isPresent();
	}

	@Override
	protected int getColumnCount()
	{
		return 3;
	}

	@Override
	protected void initTileController(CategoryTile tileController, Category element)
	{
		tileController.setCategory(element);
		tileController.onTileClicked=event->onTileClicked(event);
	}

	@Override
	protected Class<CategoryTile> getTileControllerClass()
	{
		return CategoryTile.class;
	}

	static List<FilterDefinition> FILTER_DEFINITIONS=Collections.unmodifiableList(Arrays.asList(FilterDefinition.FILTER_DEFINITION_MIN_AGE));

	@Override
	public List<FilterDefinition> getFilterDefinitions()
	{
		return FILTER_DEFINITIONS;
	}

	@Override
	protected Comparator<Category> getSortingComparator()
	{
		return null;
	}

	/**
	 * Gets all products (used to check which categories contain products matching the filter).
	 *
	 * @return the all products
	 */
	public List<Product> getAllProducts()
	{
		return allProducts;
	}

	public void setAllProducts(List<Product> products)
	{
		this.allProducts=products;
	}
}
