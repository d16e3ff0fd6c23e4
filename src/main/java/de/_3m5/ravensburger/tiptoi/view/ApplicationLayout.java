package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.BreadcrumbElement;
import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.view.component.BreadcrumbNavigation;
import de._3m5.ravensburger.tiptoi.view.component.MemoryBar;
import de._3m5.ravensburger.tiptoi.view.component.ProductFilterBar;
import de._3m5.ravensburger.tiptoi.view.event.BreadcrumbSelectorEvent;
import de._3m5.ravensburger.tiptoi.view.event.LanguageSelectorEvent;
import de._3m5.ravensburger.tiptoi.view.event.ViewInitializer;
import de._3m5.ravensburger.tiptoi.view.event.ViewLifecycleEvent;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Layout-Klasse für die Darstellung der Seiten der Benutzeroberfläche.
 */
public class ApplicationLayout extends BaseView {
	/**
	 * Popup priorities: a popup with a higher number is stacked above every popup with a lower
	 * one, and among equal numbers the one shown last is on top.
	 */
	public static final int PRIORITY_NORMAL = 0;
	public static final int PRIORITY_HIGH = 1;

	// logo image
	@FXML private ImageView logoImage;
	// main elements
	@FXML private StackPane pageContainer;
	@FXML private StackPane popupContainer;
	/**
	 * Stays a child of popupContainer at all times: directly beneath the topmost popup while
	 * popups are open, and the only child when none are.
	 */
	@FXML private Node popupBlendLayer;
	// main menu
	@FXML private ToggleGroup mainMenuGroup;
	@FXML private HBox mainMenu;
	@FXML private Button languageSelectorDE;
	@FXML private Button languageSelectorFR;
	@FXML private Button languageSelectorNL;
	@FXML private Button languageSelectorIT;
	@FXML private Button languageSelectorRU;
	@FXML private RadioButton productsButton;
	@FXML private RadioButton managementButton;
	@FXML private BreadcrumbNavigation breadcrumb;
	@FXML private ProductFilterBar productFilter;
	@FXML private Label loginBtn;
	@FXML private MemoryBar memoryBar;
	/**
	 * Both spacings stay null until the first main menu change, when the menu has a laid-out
	 * width.
	 */
	private Double mainMenuInitialSpacing = null;
	private Double mainMenuSelectedSpacing = null;
	// popup maps and lists
	private final Map<BasePopup, Node> popupMap = new HashMap<>();
	/**
	 * Index-aligned with popupContainer's children once the blend layer is taken out, so entry i
	 * is the priority of the popup at child index i. Every insert and removal must touch both
	 * lists at the same index.
	 */
	private final List<Integer> popupPriorities = new ArrayList<>();
	// currently loaded page and layout
	private BasePage currentPageController = null;
	/**
	 * Always the page being shown, not the one still fading out. Both fields are reassigned at the
	 * end of showPage.
	 */
	private Node currentPage = null;
	// kept as one instance so it can be removed from the old breadcrumb list again
	private final ListChangeListener<BreadcrumbElement> breadcrumbElementsListener = this::onBreadcrumbElementsChanged;

	// onClick handlers
	public EventHandler<Event> onExit;
	public EventHandler<Event> onMinimize;
	public EventHandler<MouseEvent> onDragApplicationStarted;
	public EventHandler<MouseEvent> onDragApplicationMoving;
	public EventHandler<MouseEvent> onDragApplicationStopped;
	public EventHandler<MouseEvent> onDragAreaEntered;
	public EventHandler<MouseEvent> onDragAreaExited;
	public EventHandler<Event> onLogoClicked;
	public EventHandler<Event> onProductMenuClicked;
	public EventHandler<Event> onManagementClicked;
	public EventHandler<Event> onLoginClicked;
	public EventHandler<Event> onLogoutClicked;
	public EventHandler<Event> onContactClicked;
	public EventHandler<Event> onHelpClicked;
	public EventHandler<Event> onInfoClicked;
	public EventHandler<LanguageSelectorEvent> onLanguageSelectorClicked;
	private final ObjectProperty<Language> language = new SimpleObjectProperty<>(this, "language");
	public EventHandler<BreadcrumbSelectorEvent> onBreadcrumbClicked;

	private final BooleanProperty userLoggedIn = new SimpleBooleanProperty(this, "userLoggedIn", false);
	/**
	 * Read when a management page is shown, to fill the memory bar.
	 */
	private final ObjectProperty<TiptoiDevice> currentDevice = new SimpleObjectProperty<>(this, "currentDevice");

	/**
	 * Liefert das Property der gesetzten Sprache
	 * @return Property der gesetzten Sprache
	 */
	public ObjectProperty<Language> languageProperty() {
		return this.language;
	}

	/**
	 * Liefert die gesetzte Sprache
	 * @return die gesetzte Sprache
	 */
	public Language getLanguage() {
		return this.language.get();
	}

	/**
	 * Setzt eine neue Sprache
	 * @param language die neue Sprache
	 */
	public void setLanguage(Language language) {
		this.language.set(language);
	}

	/**
	 * Liefert das Property der gesetzten Brotkrümelnavigation
	 * @return gesetzte Brotkrümelnavigation
	 */
	public ObjectProperty<ObservableList<BreadcrumbElement>> breadcrumbElementsProperty() {
		return breadcrumb.elementsProperty();
	}

	/**
	 * Liefert die gesetzte Brotkrümelnavigation
	 * @return aktuell gesetzte Brotkrümelnavigation
	 */
	public ObservableList<BreadcrumbElement> getBreadcrumbElements() {
		return breadcrumbElementsProperty().get();
	}

	/**
	 * Zeigt eine neue Brotkrümelnavigation
	 * @param breadcrumbElements die neue Navigation
	 */
	public void setBreadcrumbElements(ObservableList<BreadcrumbElement> breadcrumbElements) {
		breadcrumbElementsProperty().set(breadcrumbElements);
	}

	/**
	 * Liefert ob ein User angemeldet ist.
	 * @return User angemeldet
	 */
	public boolean isUserLoggedIn() {
		return userLoggedIn.get();
	}

	/**
	 * Legt fest ob ein User angemeldet ist.
	 * @param flag {@code true} wenn ein User angemeldet ist, sonst {@code false}
	 */
	public void setUserLoggedIn(boolean flag) {
		this.userLoggedIn.set(flag);
	}

	/**
	 * Liefert das Property, ob ein User angemeldet ist.
	 * @return Property, ob ein User angemeldet ist
	 */
	public BooleanProperty userLoggedInProperty() {
		return this.userLoggedIn;
	}

	/**
	 * Liefert das Property des aktuell im UI dargestellten Geräts
	 * @return aktuell selektiertes Gerät
	 */
	public ObjectProperty<TiptoiDevice> currentDeviceProperty() {
		return this.currentDevice;
	}

	/**
	 * Liefert aktuell im UI angezeigtes Gerät.
	 * @return Gerät, welches im UI angezeigt wird
	 */
	public TiptoiDevice getCurrentDevice() {
		return this.currentDevice.get();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		// The filter bar gets the same bundle as this layout for its own texts.
		productFilter.setResources(resources);

		// initial set product filter and breadcrumb navigation to invisible
		// opacity will be animated to 1 as soon as they are shown
		breadcrumb.setOpacity(0);
		breadcrumb.setVisible(false);
		productFilter.setOpacity(0);
		productFilter.setVisible(false);
		// initial set memoryBar to invisible, visible will get true as soon as user
		// navigates to a management page located on the tiptoi
		memoryBar.setOpacity(0);
		memoryBar.setVisible(false);

		// formated distance from products button to product filter on layout scene
		double filterOffset = productFilter.getLayoutX() - productsButton.getLayoutX();

		// position filter page relative to the size of the product button element
		ChangeListener updateFilterPosition = (property, oldValue, newValue) -> {
			productFilter.setLayoutX(productsButton.getWidth() + filterOffset);
		};
		// The offset is measured once from the FXML positions. For example, products at x 20 and
		// the filter at x 150 give 130, so a button 110 wide puts the filter at x 240.
		productsButton.widthProperty().addListener(updateFilterPosition);

		managementButton.setCache(true);

		// register listeners
		mainMenuGroup.selectedToggleProperty().addListener(this::onMainMenuElementChanged);
		breadcrumbElementsProperty().addListener(this::onBreadcrumbElementListChanged);
		// Only the selector of the active language is disabled. The logo is chosen by the first
		// two letters of the ISO code, so a code starting with "fr" loads images/logo_fr.png
		// relative to this class's package. The listener dereferences the new value, so the
		// language must not be set to null after initialize.
		language.addListener((property, oldValue, newValue) -> {
			languageSelectorDE.setDisable(newValue == Language.GERMAN);
			languageSelectorFR.setDisable(newValue == Language.FRENCH);
			languageSelectorNL.setDisable(newValue == Language.DUTCH);
			languageSelectorIT.setDisable(newValue == Language.ITALIAN);
			languageSelectorRU.setDisable(newValue == Language.RUSSIAN);

			// select for language suitable logo
			String resourceName = "images/logo_" + newValue.getIsoCode().substring(0, 2).toLowerCase() + ".png";
			logoImage.setImage(new Image(getClass().getResourceAsStream(resourceName)));
		});
		// Only changes update the label, so the text before the first change comes from the FXML.
		userLoggedInProperty().addListener((property, oldValue, newValue) -> {
			if (newValue) {
				loginBtn.setText(resources.getString("MetaNavigation.Logout"));
			} else {
				loginBtn.setText(resources.getString("MetaNavigation.Login"));
			}
		});
	}

	/**
	 * called on changes of the mainMenuGroup's selectedToggleProperty to animate the products and management buttons
	 */
	private void onMainMenuElementChanged(ObservableValue<? extends Toggle> property, Toggle oldValue, Toggle newValue) {
		// Both values are measured once and reused, so a later resize of the menu or its buttons
		// is not reflected. For example, a 400 wide menu with buttons 120 and 140 wide gives a
		// selected spacing of 140.
		if (mainMenuInitialSpacing == null) {
			mainMenuInitialSpacing = mainMenu.getSpacing();
		}
		if (mainMenuSelectedSpacing == null) {
			// spacing that pushes both buttons to the outer edges of the menu
			mainMenuSelectedSpacing = mainMenu.getWidth() - productsButton.getWidth() - managementButton.getWidth();
		}

		// Only changes that select or deselect products animate. Switching between management and
		// no selection leaves the spacing as it is.
		if (newValue == productsButton) {
			// products was selected
			Timeline smoothSpreadOut = new Timeline(
			  new KeyFrame(
				Duration.millis(200),
				new KeyValue(mainMenu.spacingProperty(), mainMenuSelectedSpacing.floatValue())
			  )
			);
			smoothSpreadOut.play();
		} else if (oldValue == productsButton) {
			// products was deselected
			Timeline smoothSpreadIn = new Timeline(
			  new KeyFrame(
				Duration.millis(200),
				new KeyValue(mainMenu.spacingProperty(), mainMenuInitialSpacing.floatValue())
			  )
			);
			smoothSpreadIn.play();
		}
	}

	/**
	 * Called on changes of the breadcrumbElements of the breadcrumb navigation, register and unregister listeners and
	 * delegate to updateBreadcrumbNavigation().
	 *
	 * @param observable property that changed
	 * @param oldList previous list
	 * @param newList now active list
	 */
	private void onBreadcrumbElementListChanged(Observable observable, ObservableList<BreadcrumbElement> oldList, ObservableList<BreadcrumbElement> newList) {
		// The shared listener moves from the old list to the new one, so edits to a replaced list
		// no longer rebuild the navigation.
		if (oldList != null) {
			oldList.removeListener(breadcrumbElementsListener);
		}
		// A null list leaves the navigation exactly as it was and does not hide it.
		if (newList != null) {
			newList.addListener(breadcrumbElementsListener);

			updateBreadcrumbNavigation(newList);
		}
	}

	/**
	 * Delegate to updateBreadcrumbNavigation() and pass the currently updated list
	 *
	 * @param change ListChangeListener.Change which happened around the list
	 */
	private void onBreadcrumbElementsChanged(ListChangeListener.Change<? extends BreadcrumbElement> change) {
		updateBreadcrumbNavigation(change.getList());
	}

	/**
	 * Updates the contents of the breadcrumb navigation and hide it when no elements were given
	 *
	 * @param elements list of BreadcrumbElements for rebuilding the navigation
	 */
	private void updateBreadcrumbNavigation(List<? extends BreadcrumbElement> elements) {
		// if any elements
		if (elements != null && elements.size() > 0) {
			// smooth shows the navigation as soon we get a non empty list
			Timeline smoothShow = new Timeline(
			  // delay a bit to give the view time to adopt the new list
			  new KeyFrame(
				Duration.ONE,
				new KeyValue(breadcrumb.visibleProperty(), true)
			  ),
			  new KeyFrame(
				Duration.millis(200),
				new KeyValue(breadcrumb.opacityProperty(), 1.0)
			  )
			);

			// Visibility turns on after 1 ms, then opacity rises from its current value to 1 by
			// 200 ms. Replaying this while the bar is already shown keeps opacity at 1.
			smoothShow.play();
		} else {
			// smooth hides the navigation because of an empty list
			Timeline smoothHide = new Timeline(
			  new KeyFrame(
				Duration.millis(200),
				new KeyValue(breadcrumb.opacityProperty(), 0.0)
			  ),
			  new KeyFrame(
				Duration.ONE,
				new KeyValue(breadcrumb.visibleProperty(), false)
			  )
			);

			smoothHide.play();
		}
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event ActionEvent passed from the event source
	 */
	@FXML
	private void onMinimizeClicked(ActionEvent event) {
		dispatch(onMinimize, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event ActionEvent passed from the event source
	 */
	@FXML
	private void onExitClicked(ActionEvent event) {
		dispatch(onExit, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	private void onDragApplicationStarted(MouseEvent event) {
		dispatch(onDragApplicationStarted, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	private void onDragApplicationMoving(MouseEvent event) {
		dispatch(onDragApplicationMoving, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	private void onDragApplicationStopped(MouseEvent event) {
		dispatch(onDragApplicationStopped, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	private void onDragAreaEntered(MouseEvent event) {
		dispatch(onDragAreaEntered, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	private void onDragAreaExited(MouseEvent event) {
		dispatch(onDragAreaExited, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event ActionEvent passed from the event source
	 */
	@FXML
	public void onProductsClicked(ActionEvent event) {
		dispatch(onProductMenuClicked, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event ActionEvent passed from the event source
	 */
	@FXML
	public void onManagementClicked(ActionEvent event) {
		dispatch(onManagementClicked, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	public void onLogoClicked(MouseEvent event) {
		dispatch(onLogoClicked, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	public void onLoginClicked(MouseEvent event) {
		// The single login label acts as a toggle and sends the logout handler while a user is
		// logged in.
		if (this.isUserLoggedIn()) {
			dispatch(onLogoutClicked, event);
		} else {
			dispatch(onLoginClicked, event);
		}
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	public void onContactClicked(MouseEvent event) {
		dispatch(onContactClicked, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	public void onHelpClicked(MouseEvent event) {
		dispatch(onHelpClicked, event);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event MouseEvent passed from the event source
	 */
	@FXML
	public void onInfoClicked(MouseEvent event) {
		dispatch(onInfoClicked, event);
	}

	/**
	 * Extracts the selected Language and delegates it to the external event handler
	 *
	 * @param event ActionEvent passed from the event source
	 */
	@FXML
	public void onLanguageClicked(ActionEvent event) {
		EventTarget btn = event.getTarget();
		Language language;

		if (btn == languageSelectorDE) {
			language = Language.GERMAN;
		} else if (btn == languageSelectorFR) {
			language = Language.FRENCH;
		} else if (btn == languageSelectorNL) {
			language = Language.DUTCH;
		} else if (btn == languageSelectorIT) {
			language = Language.ITALIAN;
		} else if (btn == languageSelectorRU) {
			language = Language.RUSSIAN;
		} else {
			// Targets other than the five selector buttons dispatch nothing.
			return;
		}

		dispatch(onLanguageSelectorClicked, new LanguageSelectorEvent(language));
	}

	/**
	 * Unselect the currently selected toggle from the main menu
	 */
	public void unselectToggleBtn() {
		// If products was selected, clearing the group also animates the spacing back to its
		// initial value.
		this.mainMenuGroup.selectToggle(null);
	}

	/**
	 * Selects the products button of the main menu
	 */
	public void selectProductPageBtn() {
		this.mainMenuGroup.selectToggle(productsButton);
	}

	/**
	 * Selects the management button of the main menu
	 */
	public void selectManagementPageBtn() {
		this.mainMenuGroup.selectToggle(managementButton);
	}

	/**
	 * Delegates to the external event handler
	 *
	 * @param event the BreadcrumbSelectorEvent which fired
	 */
	@FXML
	public void onBreadcrumbClicked(BreadcrumbSelectorEvent event) {
		dispatch(onBreadcrumbClicked, event);
	}

	/**
	 * Shortcut for showPage(Class, ViewInitializer) with ViewInitializer {@code null}
	 *
	 * @see #showPage(Class, ViewInitializer)
	 *
	 * @param <T> Type of the Page which implements the BasePage interface
	 * @param controllerClass Type of the Page controller class, used to load the corresponding view file
	 * @return Controller instance of the loaded page
	 */
	public <T extends BasePage> T showPage(Class<T> controllerClass) {
		return showPage(controllerClass, null);
	}

	/**
	 * Loades the requested page class and fades it into the views main content container.
	 * The ViewInitializer allows to initialize for example the data objects the page requires by subscribing to it's
	 * onShow event. Not by overriding the data objects on the view.
	 *
	 * @param <T> Type of the Page which implements the BasePage interface
	 * @param controllerClass Type of the Page controller class, used to load the corresponding view file
	 * @param initializer initializer which enables one to bind data objects to the new page's onShow event to pass data
	 *                    to the page controller.
	 * @return Controller instance of the loaded page
	 */
	public <T extends BasePage> T showPage(Class<T> controllerClass, ViewInitializer initializer) {
		FXMLLoader loader;

		try {
			loader = ViewLoader.loadView(controllerClass, getResources());
		} catch (IOException e) {
			// On a load failure only the alert is shown and null is returned. The current page,
			// the filter bar and the menu are left unchanged.
			Alert alert = new ErrorAlert("Fehler", "Fehler beim Laden der UI", e);
			alert.showAndWait();
			return null;
		}

		final T nextController = loader.getController();
		final Node nextPage = loader.getRoot();
		final List<FilterDefinition> nextFilterDefinitions;

		// start page out of view
		nextPage.opacityProperty().set(0);

		// initialize the new view
		if (initializer != null) {
			// Runs before the page is added to the scene and before its onShow, so an initializer
			// can still attach an onShow handler.
			initializer.initialize(nextController);
		}

		// if the next page is a product page, load the categories
		if (nextController instanceof ProductFilterBasePage) {
			nextFilterDefinitions = ((ProductFilterBasePage)nextController).getFilterDefinitions();
			// Category list pages start with a cleared filter. Other filter pages keep the current
			// filter value, which their filterValue then follows through the binding below.
			if (nextController instanceof ProductCategoryListPage
			    || nextController instanceof AudioCategoryListPage) {
				// if the next page is a product category or audio category page, reset the product filter
				productFilter.resetPageFilters();
			}
			// bind category to the new current selected category, which noticed as active category
			((ProductFilterBasePage)nextController).filterValueProperty().bind(productFilter.filterValueProperty());
		} else {
			nextFilterDefinitions = null;
		}

		// call on hide event of the current page
		if (currentPageController != null) {
			// onHide is dispatched at once, before the old page starts fading, and it carries the
			// next controller as the second argument.
			dispatch(
			  currentPageController.onHide,
			  new ViewLifecycleEvent(ViewLifecycleEvent.ON_HIDE, currentPageController, nextController)
			);
		}

		// Captured so the fade-out callback removes and unbinds this page even though currentPage
		// is reassigned below before the callback fires.
		final Node prevPage = currentPage;
		final BasePage prevPageController = currentPageController;

		EventHandler<ActionEvent> onFadeOut = event -> {
			// only remove the current page from the scene when there exist on
			if (prevPage != null) {
				pageContainer.getChildren().remove(prevPage);

				// The old filter page stays bound until its fade-out ends, so during those 200 ms
				// both pages follow the filter value.
				if (prevPageController instanceof ProductFilterBasePage) {
					// unbind the old category property only if one has found
					((ProductFilterBasePage)prevPageController).filterValueProperty().unbind();
				}
			}
			// The page was set to opacity 0 above, so it is added invisible and fades in after its
			// onShow has been dispatched.
			pageContainer.getChildren().add(nextPage);

			// call on show event of the new page
			if (nextController != null) {
				dispatch(nextController.onShow, new ViewLifecycleEvent(
						ViewLifecycleEvent.ON_SHOW, nextController, nextController));
			}

			// fade the new page in
			Timeline smoothFadeIn = new Timeline(
			  new KeyFrame(
				Duration.millis(200),
				new KeyValue(nextPage.opacityProperty(), 1.0)
			  )
			);
			smoothFadeIn.play();

			if (nextFilterDefinitions != null) {
				// update the page filters right away when a filter will be displayed on the next page
				Timeline smoothFadeInFilters = new Timeline(
				  // delay the making the filter visible to give the view time to adopt the categories
				  new KeyFrame(
					Duration.ONE,
					new KeyValue(productFilter.visibleProperty(), true),
					new KeyValue(productFilter.searchFieldVisibleProperty(), !nextController.isManagementPage())
				  ),
				  new KeyFrame(
					Duration.millis(200),
					new KeyValue(productFilter.opacityProperty(), 1.0)
				  )
				);

				smoothFadeInFilters.play();
			}
			// set the product categories to the product filter, this animation will not play when the filter is already
			// displayed, so we update the categories afterwards to ensure those are set
			productFilter.setFilterDefinitions(nextFilterDefinitions);

			// getCurrentDevice() is used without a null check, so currentDevice must be set before
			// a management page is shown.
			if (nextController.isManagementPage()) {
				// show the memory bar when the current page is a management page

				// load the current device information we have
				TiptoiDevice device = getCurrentDevice();

				// Math.floor returns a double, so 123.7 MB free is shown as "123.0" followed by
				// the localized text.
				memoryBar.setLabels(
				  getResources().getString("MemoryBar.tiptoi.name"),
				  Math.floor(device.getFreeSpaceInMB())
					  + " " + getResources().getString("MemoryBar.tiptoi.freeSpace"),
				  Math.floor(device.getFullSpaceInMB())
					  + " " + getResources().getString("MemoryBar.tiptoi.fullSpace")
				);
				// Usage is taken as a percentage, so 42 becomes a memory state of 0.42.
				memoryBar.setMemoryState(device.getUsage() / 100f);

				Timeline smoothFadeInMemoryBar = new Timeline(
				  // delay making the memory bar visible
				  new KeyFrame(
					Duration.ONE,
					new KeyValue(memoryBar.visibleProperty(), true)
				  ),
				  new KeyFrame(
					Duration.millis(200),
					new KeyValue(memoryBar.opacityProperty(), 1.0)
				  )
				);

				smoothFadeInMemoryBar.play();
			} else {
				// smooth hides the memory bar on pages other than management pages
				Timeline smoothFadeOutMemoryBar = new Timeline(
				  new KeyFrame(
					Duration.millis(200),
					// fade the memory bar out
					new KeyValue(memoryBar.opacityProperty(), 0.0)
				  ),
				  new KeyFrame(
					Duration.ONE,
					new KeyValue(memoryBar.visibleProperty(), false)
				  )
				);

				smoothFadeOutMemoryBar.play();
			}

			// search for the type of the page and select the corresponding tab
			// the main menu VBox gets deselected when the page selected is not the type
			// product or management. e.g. contact page.
			if (nextController.isProductPage()) {
				// The product check comes first. Changing the selection here also triggers the
				// main menu spacing animation.
				mainMenuGroup.selectToggle(productsButton);
			} else if (nextController.isManagementPage()) {
				mainMenuGroup.selectToggle(managementButton);
			} else {
				mainMenuGroup.selectToggle(null);
			}
		};

		// Without a current page, onFadeOut runs synchronously, so the new page is in the
		// container before showPage returns. Otherwise it is added when the 200 ms fade-out ends.
		if (currentPage != null) {
			Timeline smoothFadeOut = new Timeline(
			  new KeyFrame(
				Duration.millis(200),
				onFadeOut,
				new KeyValue(currentPage.opacityProperty(), 0.0)
			  )
			);
			smoothFadeOut.play();
		} else {
			// no current page, so we can directly continue
			onFadeOut.handle(null);
		}
		
		// If the current page has no filter bar but the next one does, nothing fades out here and
		// the callback only fades the bar in.
		boolean fadeOutProductFilter = false;

		// if there is a page currently selected, which has a filter bar
		if (currentPageController != null && currentPageController instanceof ProductFilterBasePage) {
			List<FilterDefinition> currentFilterDefinitions = ((ProductFilterBasePage)currentPageController).getFilterDefinitions();
			// if the page filter bar is currently displayed and the new page has non (is not product page) or
			// has another filter bar
			if (currentFilterDefinitions != null) {
				// Filter lists are compared by reference. The bar stays visible only if the next
				// page returns the very same list. A different list fades the bar out now, and
				// onFadeOut fades it back in once the old page is gone.
				if (nextFilterDefinitions == null || nextFilterDefinitions != currentFilterDefinitions) {
					// next we fade the old filter bar, which is displayed, out, when it isn't placed on the new page
					fadeOutProductFilter = true;
				}
			}
		} else if (nextFilterDefinitions == null) {
			// neither the current nor the next page has a filter bar, so we fade only out
			fadeOutProductFilter = true;
		}
		
		if (fadeOutProductFilter) {
			Timeline smoothFadeOutFilters = new Timeline(
			  new KeyFrame(
				Duration.millis(200),
				// fade the filters bar out
				new KeyValue(productFilter.opacityProperty(), 0.0)
			  ),
			  new KeyFrame(
				Duration.ONE,
				new KeyValue(productFilter.visibleProperty(), false)
			  )
			);

			smoothFadeOutFilters.play();
		}

		// set current page and controller to the newly selected page now, so that a page shown during the fade
		// replaces this one instead of the page faded out
		currentPage = nextPage;
		currentPageController = nextController;

		// return the new loaded controller
		return nextController;
	}

	/**
	 * overload for showPopup(Class, int) with priority = PRIORITY_NORMAL
	 * @see #showPopup(Class, int)
	 * @param controllerClass Type of the popup controller class, used to load the corresponding view file
	 * @param <T> Type of the popup which implements BasePopup interface
	 * @return Controller instance of the loaded popup
	 */
	public <T extends BasePopup> T showPopup(Class<T> controllerClass) {
		return showPopup(controllerClass, PRIORITY_NORMAL);
	}

	/**
	 * overload for showPopup(Class, int, ViewInitializer) with initializer = null
	 * @see #showPopup(Class, int, ViewInitializer)
	 * @param controllerClass Type of the popup controller class, used to load the corresponding view file
	 * @param priority priority of the popup, indicates the sort of the currently open popups, using constants
	 *                 PRIORITY_NORMAL and PRIORITY_HIGH, the second number equal to higher priority
	 * @param <T> Type of the popup which implements BasePopup interface
	 * @return Controller instance of the loaded popup
	 */
	public <T extends BasePopup> T showPopup(Class<T> controllerClass, int priority) {
		return showPopup(controllerClass, priority, null);
	}

	/**
	 * Loades the popup of the specified class, initialize it and activate the visibility of the popup container.
	 * The priority indicates the sort of the current open popups. Using number corresponding to the wished
	 * priority. Using the constants PRIORITY_NORMAL and PRIORITY_HIGH.
	 *
	 * The initializer can be used for example to initialize the onConfirm event exposed by BasePopup.
	 * @param controllerClass Type of the popup controller class, used to load the corresponding view file
	 * @param priority priority of the popup, indicates the sort of the currently open popups, using constants
	 *                 PRIORITY_NORMAL and PRIORITY_HIGH, the second means higher priority
	 * @param initializer initializer which enables one to bind data objects to the new popups's onShow event to pass
	 *                    data to the popups controller.
	 * @param <T> Type of the popup which implements BasePopup interface
	 * @return Controller instance of the loaded popup
	 */
	public <T extends BasePopup> T showPopup(Class<T> controllerClass, int priority, ViewInitializer initializer) {
		// ensure the popup is visible
		popupContainer.setVisible(true);

		// load the popups view corresponding to the given class
		FXMLLoader loader;

		try {
			loader = ViewLoader.loadView(controllerClass, getResources());
		} catch (IOException e) {
			Alert alert = new ErrorAlert("Fehler", "Fehler beim Laden der UI", e);
			alert.showAndWait();
			// The container was made visible before loading, so it is hidden again only if no
			// other popup is open.
			popupContainer.setVisible(!popupMap.isEmpty()); // no popup was added
			return null;
		}

		final T controller = loader.getController();
		final Node popup = loader.getRoot();

		// initialize the new popup
		if (initializer != null) {
			initializer.initialize(controller);
		}

		int position;

		// search the right position of the popup, the higher the priority the greater the position
		for (position = this.popupPriorities.size() - 1; position >= 0; position--) {
			// Walks from the top down to the last popup whose priority is not above the new one,
			// so equal priorities go above the existing ones. For example, with priorities [0, 0,
			// 1] a new 0 stops at index 1 and lands at 2, giving [0, 0, 0, 1], while a new 1 lands
			// at 3. With no popups the loop ends at -1, so the position becomes 0.
			if (this.popupPriorities.get(position) <= priority) {
				break;
			}
		}
		// the position will be the current index + 1, so it is indexed equally to the popupPriorities list
		position++;

		// insert the popup into the children list of the popupContainer
		// do therefore the following steps:
		// 1. fetch the internal children list of the popup container
		// 2. remove the popupBlendLayer from the popup container
		// 3. add the new popup into the internal list at the searched position
		// 4. store the priority for the popup in the popupPriorities list, also index equally searched position
		// 5. add the popup the popupMap, mapping the opened controller instance to the loaded view node
		// 6. place the popupContainer blend layer directly beneath the topmost popup
		final ObservableList<Node> nodeList = popupContainer.getChildren();
		// The blend layer is taken out first so that the child indices match popupPriorities while
		// the popup is inserted.
		nodeList.remove(popupBlendLayer);
		nodeList.add(position, popup);
		this.popupPriorities.add(position, priority);
		// The controller is the only key hidePopup accepts, so the returned controller is the sole
		// handle for closing this popup.
		this.popupMap.put(controller, popup);
		// the blend layer covers all popups except the topmost one
		nodeList.add(nodeList.size() - 1, popupBlendLayer);

		// call on show event of the new popup, run later allows the JavaFX thread to know about the new popup
		Platform.runLater(() -> dispatch(controller.onShow, new ViewLifecycleEvent(
				ViewLifecycleEvent.ON_SHOW, null, controller)));

		// onShow is read when the runLater task runs, not now. A handler the caller assigns to the
		// returned controller right away is therefore still dispatched.
		return controller;
	}

	/**
	 * closes the popup using the given popup controller, removes it from popup list managed through the containers list
	 * and hides the popup container when the last popup was hidden
	 * @param popupController Controller instance of the popup which should be removed
	 */
	public void hidePopup(BasePopup popupController) {
		// An unknown or already closed controller finds no node, so nothing is removed and no
		// onHide is dispatched.
		Node popup = this.popupMap.get(popupController);

		if (popup != null) {
			final ObservableList<Node> nodeList = popupContainer.getChildren();
			int position;

			// remove the popup from the containers children and the positioning list
			nodeList.remove(popupBlendLayer);
			this.popupMap.remove(popupController);
			// The blend layer is already out, so this index is also the popup's index in
			// popupPriorities.
			position = nodeList.indexOf(popup);
			if (position >= 0) {
				nodeList.remove(position);
				this.popupPriorities.remove(position);
			}
			// An empty child list means the last popup was closed. The blend layer is then put
			// back as the only child of the hidden container.
			if (nodeList.isEmpty()) {
				// when the popups list gets empty, we hide the container
				popupContainer.setVisible(false);
				// update the blend layers position (set back to the first)
				nodeList.add(popupBlendLayer);
			} else  {
				// update the blend layers position (directly beneath the topmost popup)
				nodeList.add(nodeList.size() - 1, popupBlendLayer);
			}

			// dispatch the hide event of the closing popup
			dispatch(popupController.onHide, new ViewLifecycleEvent(
					ViewLifecycleEvent.ON_HIDE, popupController, null));
		}
	}

	/**
	 * Gets currently in this layout displayed page. Returns null if no page was given
	 * @return BasePage currently displayed or null
	 */
	public BasePage getCurrentPageController() {
		return this.currentPageController;
	}
}
