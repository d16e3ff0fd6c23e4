package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * A page that supports product filtering.
 */
public abstract class ProductFilterBasePage extends BasePage
{
	/**
	 * Gets the list of filter definitions, each representing an available filter.
	 *
	 * @return filters
	 */
	public abstract List<FilterDefinition> getFilterDefinitions();

	/** JavaFX property for {@link FilterValue}. */
	private final ObjectProperty<FilterValue> filterValue=new SimpleObjectProperty<FilterValue>(this,"filterValue");

	/**
	 * JavaFX property getter for {@link FilterValue}.
	 *
	 * @return filter value property
	 */
	public ObjectProperty<FilterValue> filterValueProperty()
	{
		// The same property instance is returned on every call, so listeners added here also see
		// values set through setFilterValue.
		return filterValue;
	}

	/**
	 * Gets the filter value.
	 *
	 * @return filter value
	 */

	public FilterValue getFilterValue()
	{
		// Null until a value is set, because the property is created without an initial value.
		return filterValue.get();
	}

	/**
	 * Sets the filter value.
	 *
	 * @param value filter value
	 */
	public void setFilterValue(FilterValue value)
	{
		this.filterValue.set(value);
	}
}
