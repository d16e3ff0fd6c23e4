/*
 * Builds a filter bar from a search field and one combo box for each filter definition, and keeps
 * these controls in step with a single FilterValue property. Setting new definitions rebuilds the
 * combo boxes after the children loaded from the view, and trims the current value to the new
 * definitions. Typing text or picking a combo entry produces a new FilterValue. Setting the value
 * from outside writes it back into the controls. Two flags stop these paths from feeding into each
 * other while one of them is writing.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.FilterValue;
import de._3m5.ravensburger.tiptoi.view.ViewLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class ProductFilterBar extends HBox {

	@FXML
	private TextField searchField;

	@FXML
	private Pane searchContainer;

	private ResourceBundle resources;
	/**
	 * Set while this class writes filterValue itself, so onFilterValueChanged does not push that
	 * same value back into the controls.
	 */
	private boolean blockFilterValueListeners = false;
	/**
	 * Set while onFilterValueChanged writes into the controls, so the search and combo box
	 * handlers do not turn those writes into a new filter value.
	 */
	private boolean blockChangeListeners = false;
	/**
	 * Number of children present when definitions were first set. The combo box for definition n
	 * sits at child filterStartIndex + n. It stays null until definitions are set, so the methods
	 * that index combo boxes need definitions set first.
	 */
	private Integer filterStartIndex = null;

	private final ObjectProperty<List<FilterDefinition>> filterDefinitions = new SimpleObjectProperty<>(this, "filterDefinitions");

	public ObjectProperty<List<FilterDefinition>> filterDefinitionsProperty() {
		return filterDefinitions;
	}

	public List<FilterDefinition> getFilterDefinitions() {
		return filterDefinitions.get();
	}

	public void setFilterDefinitions(final List<FilterDefinition> filterDefinitions) {
		if (filterDefinitions != null) {
			// Stores a read-only view. The property notifies only when a new list is set, not when
			// the caller's list changes later.
			this.filterDefinitions.set(Collections.unmodifiableList(filterDefinitions));
		} else {
			this.filterDefinitions.set(null);
		}
	}

	private final ObjectProperty<FilterValue> filterValue = new SimpleObjectProperty<>(this, "filterValue");

	public ObjectProperty<FilterValue> filterValueProperty() {
		return filterValue;
	}

	public FilterValue getFilterValue() {
		return filterValue.get();
	}

	public void setFilterValue(final FilterValue value) {
		this.filterValue.set(value);
	}

	public ProductFilterBar() {
		try {
			ViewLoader.loadView(this, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// searchField must be non-null here, so the view load has to come first.
		filterDefinitions.addListener(this::onFilterDefinitionsChanged);
		filterValue.addListener(this::onFilterValueChanged);
		searchField.textProperty().addListener(this::onSearchFieldChanged);
	}

	public ResourceBundle getResources() {
		return resources;
	}

	public void setResources(final ResourceBundle resources) {
		this.resources = resources;
	}

	@FXML
	private void onSearchClearButtonClicked(ActionEvent e) {
		// Goes through onSearchFieldChanged, so the filter value gets a null query and keeps its
		// selections.
		searchField.setText(null);
	}


	private void onFilterDefinitionsChanged(final ObservableValue<? extends List<FilterDefinition>> observable,
			final List<FilterDefinition> oldVal, final List<FilterDefinition> newVal) {
		final ObservableList<Node> children = getChildren();

		// The first call records where the loaded children end. Later calls reuse that position to
		// drop the previous combo boxes.
		if (filterStartIndex == null) {
			filterStartIndex = children.size();
		}

		if (children.size() > filterStartIndex) {
			children.remove(filterStartIndex.intValue(), children.size());
		}

		// Rebuild the filter value from the previous one, keeping the query and only those
		// selections that belong to one of the new filter definitions.
		final FilterValue prevFilterValue = this.filterValue.get();
		String nextFilterQuery;
		HashMap<FilterDefinition, FilterDefinition.Element> nextFilterSelections;

		if (prevFilterValue != null) {
			nextFilterQuery = prevFilterValue.getQuery();
			if (prevFilterValue.getFilterSelections() != null) {
				nextFilterSelections = new HashMap<>();
			} else {
				nextFilterSelections = null;
			}
		} else {
			nextFilterQuery = null;
			nextFilterSelections = null;
		}

		if (newVal != null) {
			for (final FilterDefinition filterDefinition : newVal) {
				final ComboBox<FilterDefinition.Element> cb = new ComboBox<>();
				cb.getStyleClass().add("filter");

				final ObservableList<FilterDefinition.Element> cbItems = cb.getItems();
				// A first entry with a null value shows the filter's label and stands for no
				// selection. onFilterComboBoxChanged maps it to null.
				final FilterDefinition.Element labelEl = new FilterDefinition.Element(filterDefinition.getLabelKey(), null);
				labelEl.setResources(resources);

				cbItems.add(labelEl);
				cb.setValue(labelEl);

				for (final FilterDefinition.Element el : filterDefinition.getElements()) {
					el.setResources(resources);
					cbItems.add(el);
				}

				cb.setOnAction(event -> onFilterComboBoxChanged(event));

				children.add(cb);

				if (nextFilterSelections != null) {
					// The definition is looked up as a map key, so a selection survives only when
					// the new list contains an equal definition.
					final FilterDefinition.Element prevSelection = prevFilterValue.getFilterSelections().get(filterDefinition);

					if (prevSelection != null) {
						nextFilterSelections.put(filterDefinition, prevSelection);
						cb.setValue(prevSelection);
					}
				}
			}
		}

		final FilterValue nextFilterValue;
		// Example: a previous null query and no kept selections give null, which clears the value
		// instead of storing an empty one.
		if (prevFilterValue != null &&
				(nextFilterQuery != null || (nextFilterSelections != null && !nextFilterSelections.isEmpty()))
			) {
			nextFilterValue = new FilterValue(nextFilterQuery, nextFilterSelections);
		} else {
			nextFilterValue = null;
		}

		// The controls already show the new value, so the listener must not write them again.
		blockFilterValueListeners = true;
		filterValue.set(nextFilterValue);
		blockFilterValueListeners = false;
	}

	private void onFilterValueChanged(final ObservableValue<? extends FilterValue> observable,
			final FilterValue oldVal, final FilterValue newVal) {
		if (blockFilterValueListeners) {
			return;
		}

		blockChangeListeners = true;

		final ObservableList<Node> children = getChildren();

		// Clears the text and puts each combo box on its definition's first element. Combo boxes
		// are matched to definitions by position, counting from filterStartIndex.
		if (newVal == null) {
			searchField.setText("");

			int i = filterStartIndex;
			for (final FilterDefinition filterDefinition : filterDefinitions.get()) {
				@SuppressWarnings("unchecked")
				final ComboBox<FilterDefinition.Element> cb = (ComboBox<FilterDefinition.Element>)children.get(i);
				cb.setValue(filterDefinition.getElements().get(0));
				i++;
			}
		} else {
			searchField.setText(newVal.getQuery());

			final Map<FilterDefinition, FilterDefinition.Element> filterSelections = newVal.getFilterSelections();
			int i = filterStartIndex;
			for (final FilterDefinition filterDefinition : filterDefinitions.get()) {
				@SuppressWarnings("unchecked")
				final ComboBox<FilterDefinition.Element> cb = (ComboBox<FilterDefinition.Element>)children.get(i);
				// A definition missing from the map falls back to its first element, the same as
				// the null case.
				final FilterDefinition.Element selection = filterSelections.get(filterDefinition);

				if (selection != null) {
					cb.setValue(selection);
				} else {
					cb.setValue(filterDefinition.getElements().get(0));
				}

				i++;
			}
		}

		blockChangeListeners = false;
	}

	private void onSearchFieldChanged(final ObservableValue<? extends String> observable,
			final String oldVal, final String newVal) {
		if (blockChangeListeners) {
			return;
		}

		final FilterValue prevFilterValue = this.filterValue.get();
		final FilterValue nextFilterValue;

		if (prevFilterValue != null) {
			// Keeps the selections and replaces only the query. Empty text still gives a
			// FilterValue rather than null.
			nextFilterValue = new FilterValue(newVal, prevFilterValue.getFilterSelections());
		} else {
			nextFilterValue = new FilterValue(newVal, null);
		}

		blockFilterValueListeners = true;
		filterValue.set(nextFilterValue);
		blockFilterValueListeners = false;
	}

	private void onFilterComboBoxChanged(final ActionEvent e) {
		if (blockChangeListeners) {
			return;
		}

		@SuppressWarnings("unchecked")
		final ComboBox<FilterDefinition.Element> cb = (ComboBox<FilterDefinition.Element>)e.getSource();
		// The combo box's position among the children, minus the start, gives the definition
		// index. For example, start 1 and child 3 give definition 2.
		final int index = getChildren().indexOf(cb) - filterStartIndex;
		final FilterDefinition filterDefinition = filterDefinitions.get().get(index);

		FilterDefinition.Element selection = cb.getValue();
		// The label entry carries a null value, so picking it means removing this filter's
		// selection.
		if (selection != null && selection.getValue() == null) {
			selection = null;
		}

		final Map<FilterDefinition, FilterDefinition.Element> prevSelections;
		final String prevQuery;
		final FilterValue prevFilterValue = this.filterValue.get();

		if (prevFilterValue != null) {
			prevSelections = prevFilterValue.getFilterSelections();
			prevQuery = prevFilterValue.getQuery();
		} else {
			prevSelections = null;
			prevQuery = null;
		}

		Map<FilterDefinition, FilterDefinition.Element> selections;
		if (prevSelections != null) {
			if (selection == null) {
				// Copies the map before changing it, so the previous FilterValue's map is not
				// altered. An emptied map becomes null.
				selections = new HashMap<>(prevSelections);
				selections.remove(filterDefinition);

				if (selections.size() == 0) {
					selections = null;
				}
			} else {
				selections = new HashMap<>(prevSelections);
				selections.put(filterDefinition, selection);
			}
		} else {
			if (selection == null) {
				// Nothing was selected before and nothing is selected now, so the value stays as
				// it is.
				return;
			}

			selections = new HashMap<>();
			selections.put(filterDefinition, selection);
		}

		final FilterValue nextFilterValue = new FilterValue(prevQuery, selections);
		blockFilterValueListeners = true;
		filterValue.set(nextFilterValue);
		blockFilterValueListeners = false;
	}

	@SuppressWarnings("unchecked")
	public void resetPageFilters() {
		// Each step goes through the normal handlers. The text change clears the query, and
		// setting each combo box to null fires its action, which removes that filter's selection.
		searchField.setText(null);

		if (filterDefinitions.get() == null) {
			return;
		}

		final int filterNum = filterDefinitions.get().size();
		final ObservableList<Node> children = getChildren();

		for (int i = 0; i < filterNum; ++i) {
			final ComboBox<FilterDefinition.Element> cb = (ComboBox<FilterDefinition.Element>)children.get(i + filterStartIndex);
			cb.setValue(null);
		}
	}

	public BooleanProperty searchFieldVisibleProperty() {
		// Visibility belongs to the whole search container, not only the text field.
		return searchContainer.visibleProperty();
	}

	public void setSearchFieldVisible(boolean visible) {
		searchContainer.setVisible(visible);
	}

	public boolean isSearchFieldVisible() {
		return searchContainer.isVisible();
	}

	public String getSearchFieldPromptText() {
		return searchField.getPromptText();
	}

	public void setSearchFieldPromptText(final String searchFieldPromptText) {
		searchField.setPromptText(searchFieldPromptText);
	}

}
