package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.view.component.ProductManagementTile;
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

/**
 * The Class ProductManagementListPage displays a list of {@link Product}'s which may be added or deleted.
 * <p>
 * It extends {@link BaseManagementListPage}; the {@link ProductManagementTile}'s used here contain specific
 * UI elements to add or delete products.
 *
 */
public class ProductManagementListPage extends BaseManagementListPage<Product,ProductManagementTile>
{
	public EventHandler<Event> onAudioManagement;

	/** The initialized product tile controllers. */
	private List<ProductManagementTile> tileControllers=new ArrayList<>();

	/** A flag indicating that the shop is available; the product type filter is only offered then. */
	private boolean shopAvailable;

	/** The on tile add event handler, is delegated from tile controller's attached handler. */
	public EventHandler<TileSelectorEvent> onTileAdd;

	/** The on tile delete event handler, is delegated from tile controller's attached handler. */
	public EventHandler<TileSelectorEvent> onTileDelete;

	/**
	 * Updates the management state of all initialized tiles.
	 */
	public void updateTilesStatus()
	{
		for (ProductManagementTile tileController : tileControllers) tileController.updateTileManagementState();
	}

	@Override
	public void setElements(List<Product> elements)
	{
		super.setElements(elements);
		// Runs after super.setElements, so any tiles created there are included in the state
		// update.
		updateTilesStatus();
	}

	public boolean isShopAvailable()
	{
		return shopAvailable;
	}

	public void setShopAvailable(boolean shopAvailable)
	{
		this.shopAvailable=shopAvailable;
	}

	@Override
	protected void onFilterValueChanged(Observable o,FilterValue oldValue,FilterValue newValue)
	{
		if (newValue==null) return;

		Map<FilterDefinition,FilterDefinition.Element> filterSelections=newValue.getFilterSelections();
		if (filterSelections==null || filterSelections.isEmpty()) return;

		for (Map.Entry<FilterDefinition,FilterDefinition.Element> selection : filterSelections.entrySet())
		{
			// Identity comparison; this works only because the key is the shared product type
			// constant.
			if (selection.getKey()==FilterDefinition.FILTER_DEFINITION_PRODUCT_TYPE)
			{
				FilterDefinition.Element element=selection.getValue();
				// The product type element is expected to hold a Boolean; null or false leaves
				// this page in place.
				Boolean isAudio=(Boolean)element.getValue();
				if (isAudio!=null && isAudio)
				{
					// Dispatched with a null event, and at most once per change because of the
					// return.
					dispatch(onAudioManagement,null);
					return;
				}
			}
		}

	}

	final static List<FilterDefinition> FILTER_DEFINITIONS=Collections.unmodifiableList(Arrays.asList(FilterDefinition.FILTER_DEFINITION_PRODUCT_TYPE));

	@Override
	public List<FilterDefinition> getFilterDefinitions()
	{
		if (shopAvailable)
		{
			return FILTER_DEFINITIONS;
		}
		else
		{
			// Without the shop, callers get null rather than an empty list.
			return null;
		}
	}

	@Override
	protected Class<ProductManagementTile> getTileControllerClass()
	{
		return ProductManagementTile.class;
	}

	@Override
	protected Comparator<Product> getSortingComparator()
	{
		return null;
	}

	@Override
	protected boolean matchesFilter(Product el)
	{
		// Every product passes; the product type filter switches to audio management instead of
		// narrowing this list.
		return true;
	}

	@Override
	protected int getColumnCount()
	{
		return 4;
	}

	@Override
	protected void renderElements(List<Product> elements) throws IOException
	{
		// the tiles of the previous rendering are replaced
		tileControllers.clear();
		super.renderElements(elements);
	}

	@Override
	protected void initTileController(ProductManagementTile tileController,Product element)
	{
		tileController.setProduct(element);
		tileController.onTileClicked=event->onTileClicked(event);
		tileController.onAdd=event->onProductAdd(event);
		tileController.onDelete=event->onProductDelete(event);
		// Registered so that updateTilesStatus reaches this tile until the next renderElements
		// clears the list.
		tileControllers.add(tileController);
	}

	protected void onProductAdd(TileSelectorEvent event)
	{
		dispatch(onTileAdd,event);
	}

	protected void onProductDelete(TileSelectorEvent event)
	{
		dispatch(onTileDelete,event);
	}

}
