/*
 * Runs a JavaFX desktop application that downloads game, audio and firmware files and installs
 * them on a connected USB pen device, driving pages through one ApplicationLayout controller and
 * one shared ApplicationModel. start parses flags, sets up logging, loads the saved language and
 * user, and builds the window, then runs an InitializationTask whose success starts device
 * tracking and the update check. Long jobs are built as a CombinedTask of ordered sub-tasks on a
 * DaemonThread, with a ProgressPopup fed by its progress, a WarningPopup on failure unless
 * cancelled, and a success listener that updates model or view.
 */
package de._3m5.ravensburger.tiptoi;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.sun.prism.GraphicsPipeline;

import de._3m5.ravensburger.crm.CRMException;
import de._3m5.ravensburger.crm.CRMService;
import de._3m5.ravensburger.tiptoi.io.LanguageFileReader;
import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.PropertiesLoader;
import de._3m5.ravensburger.tiptoi.io.TiptoiCRMAPIClient;
import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundle;
import de._3m5.ravensburger.tiptoi.io.TiptoiResourceBundleException;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.UserFileReader;
import de._3m5.ravensburger.tiptoi.io.UserFileReaderException;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.io.log.TiptoiLoggingConfigurationFactory;
import de._3m5.ravensburger.tiptoi.io.usb.TiptoiDeviceManager;
import de._3m5.ravensburger.tiptoi.model.ApplicationConfiguration;
import de._3m5.ravensburger.tiptoi.model.ApplicationModel;
import de._3m5.ravensburger.tiptoi.model.BreadcrumbElement;
import de._3m5.ravensburger.tiptoi.model.FilterDefinition;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de._3m5.ravensburger.tiptoi.model.TiptoiRevision;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.Category;
import de._3m5.ravensburger.tiptoi.model.db.FirmwareVersion;
import de._3m5.ravensburger.tiptoi.model.db.GameFile;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.model.db.ProductDatabase;
import de._3m5.ravensburger.tiptoi.model.db.ProductState;
import de._3m5.ravensburger.tiptoi.model.db.SoftwareVersion;
import de._3m5.ravensburger.tiptoi.model.db.User;
import de._3m5.ravensburger.tiptoi.model.db.Version;
import de._3m5.ravensburger.tiptoi.task.AssignPenToOwnerTask;
import de._3m5.ravensburger.tiptoi.task.CombinedTask;
import de._3m5.ravensburger.tiptoi.task.DaemonThread;
import de._3m5.ravensburger.tiptoi.task.DeleteAllAudioFilesTask;
import de._3m5.ravensburger.tiptoi.task.DeleteAllGameFilesTask;
import de._3m5.ravensburger.tiptoi.task.DeleteAudioFileTask;
import de._3m5.ravensburger.tiptoi.task.DeleteGameFileTask;
import de._3m5.ravensburger.tiptoi.task.DeletePenFileInstanceTask;
import de._3m5.ravensburger.tiptoi.task.DisableSpotlightTask;
import de._3m5.ravensburger.tiptoi.task.DownloadAudioFileTask;
import de._3m5.ravensburger.tiptoi.task.DownloadAudioLicensesTask;
import de._3m5.ravensburger.tiptoi.task.DownloadFirmwareFileTask;
import de._3m5.ravensburger.tiptoi.task.DownloadGameFileTask;
import de._3m5.ravensburger.tiptoi.task.DownloadPenFileInstancesTask;
import de._3m5.ravensburger.tiptoi.task.FindAudioFilesTask;
import de._3m5.ravensburger.tiptoi.task.FindGameFilesTask;
import de._3m5.ravensburger.tiptoi.task.InitializationTask;
import de._3m5.ravensburger.tiptoi.task.InstallAudioFileTask;
import de._3m5.ravensburger.tiptoi.task.InstallFirmwareFileTask;
import de._3m5.ravensburger.tiptoi.task.InstallGameFileTask;
import de._3m5.ravensburger.tiptoi.task.InstallLanguageInfoFileTask;
import de._3m5.ravensburger.tiptoi.task.InstallPenKeyFileTask;
import de._3m5.ravensburger.tiptoi.task.InstallSoftwareUpdateTask;
import de._3m5.ravensburger.tiptoi.task.InstallSupperLanguageFileTask;
import de._3m5.ravensburger.tiptoi.task.LoadPenOwnerTask;
import de._3m5.ravensburger.tiptoi.task.LoginUserTask;
import de._3m5.ravensburger.tiptoi.task.ResetPenKeyFileTask;
import de._3m5.ravensburger.tiptoi.task.ResetPenTask;
import de._3m5.ravensburger.tiptoi.view.ApplicationLayout;
import de._3m5.ravensburger.tiptoi.view.AudioCategoryListPage;
import de._3m5.ravensburger.tiptoi.view.AudioDetailPopup;
import de._3m5.ravensburger.tiptoi.view.AudioListPage;
import de._3m5.ravensburger.tiptoi.view.AudioManagementListPage;
import de._3m5.ravensburger.tiptoi.view.BaseView;
import de._3m5.ravensburger.tiptoi.view.ConfirmPopup;
import de._3m5.ravensburger.tiptoi.view.ConnectTiptoiPopup;
import de._3m5.ravensburger.tiptoi.view.ErrorAlert;
import de._3m5.ravensburger.tiptoi.view.FirmwareInstalledPopup;
import de._3m5.ravensburger.tiptoi.view.HttpBrowser;
import de._3m5.ravensburger.tiptoi.view.InfoPage;
import de._3m5.ravensburger.tiptoi.view.InvalidGamesPopup;
import de._3m5.ravensburger.tiptoi.view.LoginPage;
import de._3m5.ravensburger.tiptoi.view.MainCategoryPage;
import de._3m5.ravensburger.tiptoi.view.NotificationPopup;
import de._3m5.ravensburger.tiptoi.view.ProductCategoryListPage;
import de._3m5.ravensburger.tiptoi.view.ProductDetailPopup;
import de._3m5.ravensburger.tiptoi.view.ProductListPage;
import de._3m5.ravensburger.tiptoi.view.ProductManagementListPage;
import de._3m5.ravensburger.tiptoi.view.ProgressPopup;
import de._3m5.ravensburger.tiptoi.view.StartPage;
import de._3m5.ravensburger.tiptoi.view.SynchroCompletePopup;
import de._3m5.ravensburger.tiptoi.view.ViewLoader;
import de._3m5.ravensburger.tiptoi.view.WarningPopup;
import de._3m5.ravensburger.tiptoi.view.component.AudioManagementTile;
import de._3m5.ravensburger.tiptoi.view.component.AudioTile;
import de._3m5.ravensburger.tiptoi.view.component.CategoryTile;
import de._3m5.ravensburger.tiptoi.view.component.ProductManagementTile;
import de._3m5.ravensburger.tiptoi.view.component.ProductTile;
import de._3m5.ravensburger.tiptoi.view.component.Tile;
import de._3m5.ravensburger.tiptoi.view.event.BreadcrumbSelectorEvent;
import de._3m5.ravensburger.tiptoi.view.event.LanguageSelectorEvent;
import de._3m5.ravensburger.tiptoi.view.event.TileSelectorEvent;
import de._3m5.ravensburger.tiptoi.view.event.UserLoginEvent;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationFactory;

public class TiptoiManager extends Application {

	/**
	 * Loaded once when the class is initialised. initLoggingSystem and checkSoftwareUpdate treat a
	 * null VERSION as a build without version information: a warning is logged and no update check
	 * is made.
	 */
	public static final Properties properties = PropertiesLoader.loadPropertiesForClass(TiptoiManager.class);
	public static final Version VERSION = Version.parseFromString(properties.getProperty("version"));
	private static final Logger log = new LazyInstanceLogger(TiptoiManager.class);

	/**
	 * Offset from the mouse's screen position to the window's top-left corner. It is set when a
	 * drag starts and added back to every new mouse position while dragging.
	 */
	private Stage primaryStage;
	private Pane rootPane;
	private Point2D dragDelta;

	/**
	 * Replaced on every initRootPane call, including after a language change. The lambdas in this
	 * class read the field when they run, so they always reach the layout that is currently shown.
	 */
	private ApplicationLayout controller;
	/**
	 * Both objects live for the whole run and are kept across language changes; only their
	 * contents are reset or reloaded.
	 */
	private final ApplicationConfiguration config = new ApplicationConfiguration();
	private final ApplicationModel model = new ApplicationModel();
	/**
	 * Reloaded by initRootPane in the language held by the model, so popups opened after a
	 * language change use the new texts.
	 */
	private TiptoiResourceBundle resources;
	private TiptoiShopAPIClient shopAPIClient;
	private TiptoiCRMAPIClient crmAPIClient;
	private UserFileReader userFileReader;
	/**
	 * Created only on the first startTiptoiDeviceManager call and kept across retries and language
	 * changes; its device list is the one stored in the model.
	 */
	private TiptoiDeviceManager deviceManager;

	public void start(final Stage primaryStage) {

		this.primaryStage = primaryStage;
		// The transparent style removes the native window frame. Moving the window is handled by
		// the drag handlers at the end of the class, and closing and minimising by the layout's
		// onExit and onMinimize callbacks.
		this.primaryStage.initStyle(StageStyle.TRANSPARENT);
		this.primaryStage.setTitle("Ravensburger tiptoi Manager");

		// Several icon sizes are registered so the platform can pick the one that fits each place
		// it shows an icon.
		this.primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("AppIcon_128.png")));
		this.primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("AppIcon_64.png")));
		this.primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("AppIcon_32.png")));
		this.primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("AppIcon_16.png")));

		// The order matters. Flags must be parsed before the logging factory reads the debug flag,
		// and initModel must register its user listener before initRootPane sets the saved user.
		// An exception from any step is shown in a modal error dialog.
		try {
			readConfiguration();
			initLoggingSystem();
			initModel();
			initRootPane();
			initializeApplication();
		} catch (Exception e) {
			final Alert alert = new ErrorAlert("Fehler", "Fehler beim Starten der Anwendung", e);
			alert.showAndWait();
		}

	}

	/**
	 * Each raw argument is lower-cased and matched in both slash and dash form, so "/ShopInt"
	 * becomes "/shopint" and selects the shop integration server. Every server switch also turns
	 * on debug mode, and arguments that match no form are ignored.
	 */
	private void readConfiguration() {

		final Parameters parameters = getParameters();
		final List<String> params = parameters.getRaw();

		for (String param : params) {
			param = param.toLowerCase();

			if ("/int".equals(param) || "-int".equals(param)) {
				config.setIntServer(true);
				config.setDebugMode(true);
			} else if ("/v".equals(param) || "-v".equals(param)
					|| "/verbose".equals(param) || "-verbose".equals(param)
					|| "/debug".equals(param) || "-debug".equals(param)) {
				config.setDebugMode(true);
			} else if ("/amfint".equals(param) || "-amfint".equals(param)) {
				config.setAmfIntServer(true);
				config.setDebugMode(true);
			} else if ("/shopint".equals(param) || "-shopint".equals(param)) {
				config.setShopIntServer(true);
				config.setDebugMode(true);
			}

		}
	}

	/**
	 * Installs the log4j configuration factory, chosen by the debug flag, before this class writes
	 * its first log line. It then logs the version and the active JavaFX rendering pipeline, and
	 * warns when that is the software pipeline.
	 */
	private void initLoggingSystem() {
		ConfigurationFactory.setConfigurationFactory(new TiptoiLoggingConfigurationFactory(config.isDebugMode()));

		log.info("Starting tiptoi Manager {}", VERSION);
		if (VERSION == null) {
			log.warn("No version info found. Local IDE build? Do not publish this!");
		}

		final String pipelineName = GraphicsPipeline.getPipeline().getClass().getName();
		log.info("Using JavaFX rendering pipeline {}", pipelineName);
		if ("com.sun.prism.sw.SWPipeline".equals(pipelineName)) {
			log.warn("Using software rendering pipeline. This may cause mangled application layouts. Consider upgrading / installing a recent driver for your graphics card.");
		}
	}

	/**
	 * Revalidates the stick ownership whenever the logged-in user changes.
	 */
	private void initModel() {
		// Logging out (newValue null) clears the REV4 flag at once. Logging in starts an ownership
		// check only when the current device is REV4 or later. At start-up the saved user is set
		// before any device is known, so nothing happens here; updateTiptoiDeviceModel runs the
		// check itself once a device appears.
		model.currentUserProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				model.setTiptoi4Connected(false);
			} else {
				TiptoiDevice device = model.getCurrentDevice();
				if (device != null && device.getRevision().ordinal() >= TiptoiRevision.REV4.ordinal()) {
					validateTiptoiDeviceOwner(device, newValue);
				}
			}
		});
	}

	/**
	 * Reads language and user from their files, then loads the layout in that language and wires
	 * every controller callback to a method of this class. changeAppLanguage runs it again, which
	 * replaces controller, resources, rootPane and the scene. Setting the model's user here fires
	 * the initModel listener for a saved login.
	 */
	private void initRootPane() throws IOException, TiptoiResourceBundleException {
		final LanguageFileReader languageFileReader = new LanguageFileReader();
		final Language language = languageFileReader.loadApplicationLanguage();
		model.setLanguage(language);

		userFileReader = new UserFileReader();
		final User user = userFileReader.loadUser();
		model.setCurrentUser(user);

		resources = new TiptoiResourceBundle(model.getLanguage());

		final FXMLLoader loader = ViewLoader.loadView(ApplicationLayout.class, resources);
		controller = (ApplicationLayout) loader.getController();
		rootPane = (Pane) loader.getRoot();

		// Russian gets one extra stylesheet from the layout's package, added on top of the default
		// styles.
		if (model.getLanguage() == Language.RUSSIAN) {
			final String cssRu = controller.getClass().getResource("global_ru.css").toExternalForm();
			rootPane.getStylesheets().add(cssRu);
		}

		// A fixed 1026 by 726 scene with a null fill. Together with the transparent stage, only
		// the root pane's own painting is visible and there is no window background.
		final Scene scene = new Scene(rootPane, 1026, 726, null);

		primaryStage.setScene(scene);
		primaryStage.sizeToScene();
		primaryStage.show();

		// These assignments run on every rebuild, so each newly loaded controller gets the same
		// handlers as the one it replaces.
		controller.onExit = e -> Platform.exit();
		controller.onMinimize = e -> primaryStage.setIconified(true);

		controller.setLanguage(language);
		controller.onDragApplicationStarted = event -> onDragApplicationStarted(event);
		controller.onDragApplicationMoving = event -> onDragApplicationMoving(event);
		controller.onDragApplicationStopped = event -> onDragApplicationStopped(event);
		controller.onDragAreaEntered = event -> onDragAreaEntered(event);
		controller.onDragAreaExited = event -> onDragAreaExited(event);
		controller.onLogoClicked = this::openStartPage;
		controller.onLanguageSelectorClicked = event -> onLanguageSelected(event);
		controller.onContactClicked = this::openContactPage;
		controller.onHelpClicked = this::openHelpPage;
		controller.onInfoClicked = this::openInfoPage;
		controller.onProductMenuClicked = this::onProductMenu;
		controller.onManagementClicked = this::onProductManagement;
		controller.onBreadcrumbClicked = event -> onBreadcrumbNavigationClicked(event);
		controller.onLoginClicked = this::onLoginClicked;
		controller.onLogoutClicked = this::onLogoutClicked;
		// One-way bindings from model to controller. changeAppLanguage unbinds the user and device
		// bindings before a new controller is loaded.
		controller.breadcrumbElementsProperty().bind(model.breadcrumbElementsProperty());
		controller.userLoggedInProperty().bind(model.userLoggedInProperty());
		controller.currentDeviceProperty().bind(model.currentDeviceProperty());

		// Shows the start page at once. The product database is normally still null at this point,
		// so openStartPage waits for it to arrive.
		openStartPage(null);
	}

	/**
	 * Finds the system proxy settings, creates the shop and CRM clients, and runs the
	 * InitializationTask behind a progress popup. If it fails, a network warning offers a retry,
	 * which runs this whole method again (proxies and clients included), or exit. On success the
	 * steps that need products run in order: series filters, device tracking (which walks the
	 * product list), then the software update check.
	 */
	private void initializeApplication() {
		ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();
		ProxySelector myProxySelector = proxySearch.getProxySelector();
		Proxy shopAPIProxy = null;
		// The detected selector becomes the JVM-wide default. The shop client gets only the first
		// proxy chosen for its endpoint URL, and no proxy when the selector, the URL or the list
		// yields nothing.
		if (myProxySelector != null) {
			ProxySelector.setDefault(myProxySelector);
			try {
				List<Proxy> proxies = myProxySelector.select(new URI(TiptoiShopAPIClient.getEndpointURL(config.isShopIntServer())));
				if (!proxies.isEmpty()) {
					shopAPIProxy = proxies.get(0);
				}
			} catch (URISyntaxException ignore) {
				// no proxy is used for the shop API then
			}
		}
		System.setProperty("java.net.useSystemProxies", "true");
		shopAPIClient = new TiptoiShopAPIClient(config.isShopIntServer(), shopAPIProxy);
		crmAPIClient = new TiptoiCRMAPIClient(config.isAmfIntServer());

		final ProgressPopup popupController = controller.showPopup(ProgressPopup.class);
		popupController.initPopupValues(resources.getString("Popup.Initialize.Headline"), resources.getString("Popup.Initialize.Description1"), resources.getString("Popup.Initialize.Description2"));

		final InitializationTask initTask = new InitializationTask(model, config);
		// Task publishes its progress on the JavaFX thread, so the popup can be updated directly
		// from this listener.
		initTask.progressProperty().addListener(e -> popupController.setProgress(initTask.getProgress()));
		initTask.valueProperty().addListener(o -> {
			controller.hidePopup(popupController);
			initializeSeriesFilterDefinitions();
			startTiptoiDeviceManager();
			checkSoftwareUpdate();
		});
		// The warning's OK button calls this method again from the start, including a new proxy
		// search and new API clients.
		initTask.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			controller.hidePopup(popupController);

			final WarningPopup errorPopupController = controller.showPopup(WarningPopup.class);
			errorPopupController.initPopupValues(resources.getString("Popup.Network.Headline"), resources.getString("Popup.Network.Description"), resources.getString("Popup.Network.Remaining"));
			errorPopupController.onCancel = e -> Platform.exit();
			errorPopupController.onOK = e -> {
				controller.hidePopup(errorPopupController);
				initializeApplication();
			};
		});

		// Every listener is attached before the thread starts, so no progress, value or exception
		// change is missed.
		new DaemonThread(initTask).start();
	}

	/**
	 * Only a strictly newer software version in the product database opens the high-priority
	 * popup. For example, a database version 1.5 against a running 1.4 offers the update, and an
	 * equal version does nothing.
	 */
	private void checkSoftwareUpdate() {
		if (VERSION == null) {
			return;
		}

		if (model.getProductDatabase().getSoftware().getVersion().compareTo(VERSION) > 0) {
			final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
			warningPopup.initPopupValues(
					resources.getString("Popup.SoftwareUpdateAvailable.Headline"),
					resources.getString("Popup.SoftwareUpdateAvailable.Description"),
					resources.getString("Popup.SoftwareUpdateAvailable.Remaining")
			);
			warningPopup.onOK = e2 -> {
				controller.hidePopup(warningPopup);
				installSoftwareUpdate();
			};
			warningPopup.onCancel = e2 -> controller.hidePopup(warningPopup);
		}
	}

	/**
	 * Downloads and runs the update for the database's software version behind a cancellable
	 * progress popup. When the task succeeds, the application ends with System.exit(0). Cancelling
	 * hides the popup and cancels the task.
	 */
	private void installSoftwareUpdate() {
		final SoftwareVersion currentVersion = model.getProductDatabase().getSoftware();
		final String softwareName = resources.getString("Button.tiptoiManager") + " " + currentVersion.getVersion();
		final ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
		lpc.initPopupValues(resources.getString("Popup.Loading.File.Network.Headline"), softwareName, resources.getString("Popup.Loading.File.Network.Remaining"));
		lpc.showCancelButton();

		final InstallSoftwareUpdateTask task = new InstallSoftwareUpdateTask(currentVersion);
		lpc.onCancel = e -> {
			controller.hidePopup(lpc);
			task.cancel();
		};
		task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			// The warning is skipped for a cancelled task, because onCancel has already closed its
			// popup.
			if (!task.isCancelled()) {
				controller.hidePopup(lpc);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Network.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Network.Description"), softwareName), resources.getString("Popup.LoadingError.File.Network.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			controller.hidePopup(lpc);
			System.exit(0);
		});
		new DaemonThread(task).start();
	}

	/**
	 * Does nothing when there is no current device or no firmware entry for its revision.
	 * Otherwise it runs the sub-tasks from addInstallFirmwareSubTasks in the model's language and
	 * shows the firmware-installed popup on success.
	 */
	private void installFirmwareUpdate() {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}
		final FirmwareVersion fwVersion = model.getProductDatabase().getFirmwares().getVersionForRevision(device.getRevision());
		if (fwVersion == null) {
			return;
		}
		final String firmwareName = resources.getString("Button.Firmware") + " " + fwVersion.getVersion();

		final ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
		lpc.initPopupValues(resources.getString("Popup.Loading.File.Network.Headline"), firmwareName, resources.getString("Popup.Loading.File.Network.Remaining"));
		lpc.showCancelButton();

		final List<CombinedTask.SubTask> subTasks = new ArrayList<>();
		addInstallFirmwareSubTasks(subTasks, device, model.getLanguage());
		final CombinedTask task = new CombinedTask(subTasks);

		lpc.onCancel = e -> {
			controller.hidePopup(lpc);
			task.cancel();
		};
		task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(lpc);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Network.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Network.Description"), firmwareName), resources.getString("Popup.LoadingError.File.Network.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			controller.hidePopup(lpc);
			onFirmwareInstalled();
		});
		new DaemonThread(task).start();
	}

	/**
	 * Rebuilds the static product series filter from the database. Null and empty names are
	 * dropped, then the rest are sorted and de-duplicated, so ["B","A","","B"] gives ["A","B"].
	 * The label key of the previous definition is kept and only the elements change. Skipped when
	 * the database has no product list.
	 */
	private void initializeSeriesFilterDefinitions() {
		if (model.getProductDatabase().getProducts() != null) {
			List<FilterDefinition.Element> elements = model.getProductDatabase().getProducts().stream()
					.map(Product::getSeries)
					.filter(StringUtils::isNotEmpty)
					.sorted()
					.distinct()
					.map(s -> new FilterDefinition.Element(null, s))
					.collect(Collectors.toList());
			FilterDefinition.FILTER_DEFINITION_PRODUCT_SERIES = new FilterDefinition(FilterDefinition.FILTER_DEFINITION_PRODUCT_SERIES.getLabelKey(), elements);
		}
	}

	/**
	 * Only the first call creates the manager and hooks its list, so every device change re-runs
	 * updateTiptoiDeviceModel. Later calls, after a retry or a language change, only re-check the
	 * current list against the freshly loaded database.
	 */
	private void startTiptoiDeviceManager() {
		if (deviceManager == null) {
			deviceManager = new TiptoiDeviceManager();
			final ObservableList<TiptoiDevice> devices = deviceManager.getDevices();
			model.setDevices(devices);
			devices.addListener((InvalidationListener) e -> updateTiptoiDeviceModel(devices));
		}
		updateTiptoiDeviceModel(model.getDevices());
	}

	/**
	 * Only the first device in the list is used. Every language or revision mismatch shows a
	 * popup, posted with Platform.runLater so it is built on the JavaFX thread, and sets device to
	 * null, so the model reports no device until the user acts. A device that passes is scanned
	 * for game files in the background. An empty or null list clears all device state in the
	 * model.
	 */
	private void updateTiptoiDeviceModel(final ObservableList<TiptoiDevice> devices) {
		TiptoiDevice device = null;
		if (devices != null && !devices.isEmpty()) {
			device = devices.get(0);
			TiptoiDevice finalDevice = device;
			final Language deviceLanguage = device.getLanguage();
			
			if (device.getRevision().ordinal() >= TiptoiRevision.REV2.ordinal()) {
				// A REV2-or-later stick without a language counts as uninitialised. OK runs
				// initializeStick in the app language, which installs firmware and language files
				// and deletes all game files.
				if (deviceLanguage == null) {
					Platform.runLater(() -> {
						final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
						warningPopup.initPopupValues(resources.getString("Popup.StickUninitialized.Headline"), resources.getString("Popup.StickUninitialized.Description"), resources.getString("Popup.StickUninitialized.Remaining"));
						warningPopup.onOK = e -> {
							controller.hidePopup(warningPopup);
							initializeStick(finalDevice, model.getLanguage());
						};
						warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
					});

					device = null;
				} else if (deviceLanguage != model.getLanguage()) {
					// With the app in Russian and a REV2 stick in another language, only switching
					// the app to the stick's language is offered; re-initialising the stick is
					// not.
					if (model.getLanguage() == Language.RUSSIAN && device.getRevision() == TiptoiRevision.REV2) {
						Platform.runLater(() -> {
							final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
							warningPopup.initPopupValues(resources.getString("Popup.InvalidAppLanguage.Headline"), resources.getString("Popup.InvalidAppLanguage.Description"), resources.getString("Popup.InvalidAppLanguage.Remaining"));
							warningPopup.onOK = e -> changeAppLanguage(deviceLanguage);
							warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
						});

						device = null;
					} else if (deviceLanguage == Language.GERMAN && model.getLanguage() != Language.GERMAN
							&& device.getRevision().ordinal() >= TiptoiRevision.REV4.ordinal()) {
						// German rev4 stick, offer to switch the app to GERMAN
						Platform.runLater(() -> {
							final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
							warningPopup.initPopupValues(resources.getString("Popup.InvalidAppLanguage.Headline"), resources.getString("Popup.InvalidAppLanguage.Description"), resources.getString("Popup.InvalidAppLanguage.Remaining"));
							warningPopup.onOK = e -> changeAppLanguage(Language.GERMAN);
							warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
						});

						device = null;
					} else {
						Platform.runLater(() -> {
							final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
							warningPopup.initPopupValues(resources.getString("Popup.InvalidStickLanguage.Headline"), resources.getString("Popup.InvalidStickLanguage.Description"), resources.getString("Popup.InvalidStickLanguage.Remaining"));
							warningPopup.showOK2Btn();
							warningPopup.setOKBtnLabel(resources.getString("Button.tiptoi"));
							warningPopup.setOK2BtnLabel(resources.getString("Button.tiptoiManager"));
							warningPopup.onOK = e -> {
								controller.hidePopup(warningPopup);
								initializeStick(finalDevice, model.getLanguage());
							};
							warningPopup.onOK2 = e -> changeAppLanguage(deviceLanguage);
							warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
						});

						device = null;
					}
				}
			} else if (model.getLanguage() != Language.GERMAN) {
				// Old stick, switch app to GERMAN
				Platform.runLater(() -> {
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
					warningPopup.initPopupValues(resources.getString("Popup.OldStickLanguage.Headline"), resources.getString("Popup.OldStickLanguage.Description"), resources.getString("Popup.OldStickLanguage.Remaining"));
					warningPopup.onOK = e -> changeAppLanguage(Language.GERMAN);
					warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
				});

				// A stick below REV2 with the app already in German gets no popup and stays the
				// current device.
				device = null;
			}
			
			// On macOS a DisableSpotlightTask starts for every listed device, not only the first,
			// and also when the first device was rejected above.
			if (OSAbstractionLayer.getInstance().isOSX()) {
				for (TiptoiDevice tiptoiDevice : devices) {
					DisableSpotlightTask task = new DisableSpotlightTask(tiptoiDevice);
					new DaemonThread(task).start();
				}
			}
		}

		if (device != null) {
			if (device.getRevision().ordinal() >= TiptoiRevision.REV4.ordinal() && model.getCurrentUser() != null) {
				// rev 4 stick - check stick ownership
				validateTiptoiDeviceOwner(device, model.getCurrentUser());
			}

			final List<CombinedTask.SubTask> subTasks = new ArrayList<>();
			final FindGameFilesTask findGameFilesTask = new FindGameFilesTask(device.getRootFile());
			subTasks.add(new CombinedTask.SubTask(findGameFilesTask));

			TiptoiDevice finalDevice = device;
			// Runs after the scan. Stick files are keyed by unique key and each product gets its
			// match, or null. The update count starts at 1 when the firmware is outdated, so
			// outdated firmware plus two DEVICE_UPDATE_AVAILABLE products gives 3. The device
			// becomes current only after every product is updated, so bound pages see consistent
			// states. Collectors.toMap throws IllegalStateException when two stick files share a
			// key.
			findGameFilesTask.valueProperty().addListener((observable, oldValue, newValue) -> {
				log.debug("Found game files on stick: {}", newValue);
				int availableUpdates = isRecentFirmwareOnStick(finalDevice) ? 0 : 1;
				final Map<GameFile.GameFileUniqueKey, LocalGameFile> tiptoiGameFiles = newValue.stream().collect(Collectors.toMap(LocalGameFile::getUniqueKey, Function.identity()));
				for (Product product : model.getProductDatabase().getProducts()) {
					GameFile.GameFileUniqueKey onlineKey = product.getOnlineGameFile().getUniqueKey();
					product.setTiptoiGameFile(tiptoiGameFiles.get(onlineKey));
					if (product.getTiptoiGameFile() != null && log.isDebugEnabled()) {
						log.debug(product);
					}
					if (product.getState() == ProductState.DEVICE_UPDATE_AVAILABLE) {
						availableUpdates++;
					}
				}

				model.setCurrentDevice(finalDevice);
				model.setTiptoiConnected(true);
				model.setCurrentDeviceUpdates(availableUpdates);
			});

			final CombinedTask findLocalFilesTask = new CombinedTask(subTasks);
			new DaemonThread(findLocalFilesTask).start();

		} else {
			// With no usable device, every product loses its stick file and all device flags and
			// the update count go back to their empty values.
			for (Product product : model.getProductDatabase().getProducts()) {
				product.setTiptoiGameFile(null);
			}

			model.setTiptoiConnected(false);
			model.setTiptoi4Connected(false);
			model.setCurrentDevice(null);
			model.setCurrentDeviceUpdates(0);
		}
	}

	/**
	 * Asks the shop API for the stick's owner id in the background. A failed lookup only shows a
	 * general error popup. A null user ends the check with no effect. Integer.MIN_VALUE, which the
	 * log treats as a new stick, assigns the stick to the user. The user's own id sets the REV4
	 * flag. Any other id offers to reset the stick.
	 */
	private void validateTiptoiDeviceOwner(final TiptoiDevice device, final User user) {
		final LoadPenOwnerTask loadPenOwnerTask = new LoadPenOwnerTask(device, shopAPIClient);
		loadPenOwnerTask.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			log.warn("Could not load stick owner", newValue);
			Platform.runLater(() -> {
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
				warningPopup.initPopupValues(resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Headline"), resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Description"), resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			});
		});
		loadPenOwnerTask.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (user == null) {
				return;
			}
			if (newValue == Integer.MIN_VALUE) {
				log.info("New stick found -> assign to current user ({})", user.getId());
				assignTiptoiDeviceToOwner(device, user);
			} else if (newValue == user.getId()) {
				log.info("Stick is assigned to current user ({})", user.getId());
				model.setTiptoi4Connected(true);
			} else {
				log.info("Stick is assigned to another user ({}, current user: {})", newValue, user.getId());
				Platform.runLater(() -> {
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
					warningPopup.initPopupValues(resources.getString("Popup.ValidateTiptoiOwnerValidationError.Headline"), resources.getString("Popup.ValidateTiptoiOwnerValidationError.Description"), resources.getString("Popup.ValidateTiptoiOwnerValidationError.Remaining"));
					warningPopup.setButtons(resources.getString("Popup.ValidateTiptoiOwnerValidationError.Ok"), resources.getString("Popup.ValidateTiptoiOwnerValidationError.Cancel"));
					warningPopup.onOK = e -> {
						controller.hidePopup(warningPopup);
						// the reset deletes the pen file instances the audios know: load those of this pen first
						final DownloadPenFileInstancesTask penFileInstancesTask = new DownloadPenFileInstancesTask(shopAPIClient, model);
						// Success and failure both go on to the reset, so a failed download of pen
						// file instances does not block it.
						penFileInstancesTask.setOnSucceeded(e2 -> resetTiptoiDeviceOwner(device));
						penFileInstancesTask.setOnFailed(e2 -> resetTiptoiDeviceOwner(device));
						new DaemonThread(penFileInstancesTask).start();
					};
					warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
				});
			}
		});
		new DaemonThread(loadPenOwnerTask).start();
	}

	/**
	 * The sub-tasks run in this order: reset the pen through the shop API, delete all audio files
	 * on the stick, delete every pen file instance known to any audio, then reset the key file.
	 * The audio lists are read when the task is built, so the pen file instances downloaded just
	 * before are included.
	 */
	private void resetTiptoiDeviceOwner(final TiptoiDevice device) {
		final ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
		lpc.initPopupValues(resources.getString("Popup.Loading.File.Tiptoi.Headline"), resources.getString("Popup.Loading.Audiobook.Delete.Subline"), resources.getString("Popup.Loading.Audiobook.Network.Remaining"));
		lpc.setProgress(0.1);

		final List<CombinedTask.SubTask> subTasks = new ArrayList<>();
		subTasks.add(new CombinedTask.SubTask(new ResetPenTask(device, shopAPIClient)));
		subTasks.add(new CombinedTask.SubTask(new DeleteAllAudioFilesTask(device)));
		for (AudioProduct audioProduct : model.getProductDatabase().getAudios()) {
			for (TiptoiPenFileInstanceType penFileInstanceType : audioProduct.getTiptoiPenFileInstanceTypes()) {
				subTasks.add(new CombinedTask.SubTask(new DeletePenFileInstanceTask(shopAPIClient, penFileInstanceType)));
			}
		}
		subTasks.add(new CombinedTask.SubTask(new ResetPenKeyFileTask(device, shopAPIClient)));

		final CombinedTask task = new CombinedTask(subTasks);
		lpc.onCancel = e -> {
			controller.hidePopup(lpc);
			task.cancel();
		};
		task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(lpc);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Tiptoi.Description"), ""), resources.getString("Popup.LoadingError.File.NetworkTiptoi.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			lpc.setProgress(1.0);
			// Once the server-side instances are gone, every audio drops its pen file instance,
			// and ownership is checked again against the user who is logged in now.
			model.getProductDatabase().getAudios().forEach(a -> a.setTiptoiPenFileInstanceType(null));
			validateTiptoiDeviceOwner(device, model.getCurrentUser());
			controller.hidePopup(lpc);
		});
		new DaemonThread(task).start();
	}

	/**
	 * Assigns the stick to the user in the background. A true result sets the REV4 flag that the
	 * audio pages depend on. False or an exception shows the same general error popup.
	 */
	private void assignTiptoiDeviceToOwner(final TiptoiDevice device, final User user) {
		final AssignPenToOwnerTask assignPenToOwnerTask = new AssignPenToOwnerTask(device, user, shopAPIClient);
		assignPenToOwnerTask.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			log.warn("Could not assign stick to owner", newValue);
			Platform.runLater(() -> {
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
				warningPopup.initPopupValues(resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Headline"), resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Description"), resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			});
		});
		assignPenToOwnerTask.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				log.info("Stick has been assigned to current user");
				model.setTiptoi4Connected(true);
			} else {
				log.warn("Could not assign stick to current user");
				Platform.runLater(() -> {
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class, ApplicationLayout.PRIORITY_HIGH);
					warningPopup.initPopupValues(resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Headline"), resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Description"), resources.getString("Popup.ValidateTiptoiOwnerGeneralError.Remaining"));
					warningPopup.hideCancelBtn();
					warningPopup.onOK = e -> controller.hidePopup(warningPopup);
				});
			}
		});
		new DaemonThread(assignPenToOwnerTask).start();
	}

	/**
	 * Shows the start page and clears the breadcrumb. The teaser and key visual need the product
	 * database. When it is not loaded yet, a one-shot listener fills them as soon as a non-null
	 * database arrives and then removes itself.
	 */
	private void openStartPage(final Event e) {
		final StartPage spc = controller.showPage(StartPage.class);
		clearBreadcrumb();
		if (model.getProductDatabase() != null) {
			spc.setTeaser(model.getProductDatabase().getTeaser());
			spc.initKeyVisual(model.getProductDatabase().getSettings().isDownloadShopAvailable(), model.getLanguage());
		} else {
			model.productDatabaseProperty().addListener(new ChangeListener<ProductDatabase>() {
				@Override
				public void changed(ObservableValue<? extends ProductDatabase> observable, ProductDatabase oldValue, ProductDatabase newValue) {
					if (model.getProductDatabase() != null) {
						model.productDatabaseProperty().removeListener(this);
						spc.setTeaser(model.getProductDatabase().getTeaser());
						spc.initKeyVisual(model.getProductDatabase().getSettings().isDownloadShopAvailable(), model.getLanguage());
					}
				}
			});
		}
	}

	private void onLoginClicked(final Event e) {
		clearBreadcrumb();

		final LoginPage loginPage = controller.showPage(LoginPage.class);
		loginPage.onLostPassword = this::onLostPassword;
		loginPage.onRegister = this::onRegisterUser;
		loginPage.onLogin = event -> loginUser(event);
	}

	/**
	 * Runs the CRM login in the background. An ExecutionException wrapping a CRMException selects
	 * its message by response code, so code X reads the key "Popup.LoginError.X.Description"; any
	 * other error gets the general message. On success the user is set in the model, which
	 * triggers the initModel ownership check, and is saved only when requested.
	 */
	private void loginUser(final UserLoginEvent event) {
		final String login = event.getLogin();
		final String password = event.getPassword();
		final boolean saveUser = event.isSaveUser();

		final LoginUserTask task = new LoginUserTask(login, password, crmAPIClient);
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				if (newValue instanceof ExecutionException && ((ExecutionException) newValue).getCause() instanceof CRMException) {
					final ExecutionException e = (ExecutionException) newValue;
					e.printStackTrace();
					final CRMException ex = (CRMException) e.getCause();
					final CRMService.ResponseCode responseCode = ex.getResponseCode();
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
					warningPopup.initPopupValues(resources.getString("Popup.LoginError.Headline"), resources.getString("Popup.LoginError." + responseCode + ".Description"), "");
					warningPopup.hideCancelBtn();
					warningPopup.onOK = e2 -> controller.hidePopup(warningPopup);
				} else {
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
					warningPopup.initPopupValues(resources.getString("Popup.LoginError.Headline"), resources.getString("Popup.LoginError.ERROR_GENERAL.Description"), resources.getString("Popup.LoginError.ERROR_GENERAL.Remaining"));
					warningPopup.hideCancelBtn();
					warningPopup.onOK = e2 -> controller.hidePopup(warningPopup);
				}
			}
		});
		task.valueProperty().addListener((observable, oldValue, newValue) -> {
			// A failure while saving the user is only logged; the login itself still takes effect
			// and the start page opens.
			model.setCurrentUser(newValue);
			if (saveUser) {
				try {
					userFileReader.writeUser(newValue);
				} catch (Exception e) {
					log.warn("Could not save logged in user", e);
				}
			}
			openStartPage(null);
		});
		new DaemonThread(task).start();
	}

	private void onLostPassword(final Event e) {
		HttpBrowser.browse(resources.getString("url.lostPassword"), resources);
	}

	private void onRegisterUser(final Event e) {
		HttpBrowser.browse(resources.getString("url.registration"), resources);
	}

	/**
	 * Clearing the user also clears the REV4 flag through the initModel listener. Writing null
	 * removes the stored user, and a failure there is only logged.
	 */
	private void onLogoutClicked(final Event e) {
		model.setCurrentUser(null);
		try {
			userFileReader.writeUser(null);
		} catch (UserFileReaderException e1) {
			log.warn("Could not remove user file", e1);
		}
	}

	/**
	 * The contact, EULA, imprint, privacy and help handlers each open a URL from the resource
	 * bundle and do nothing when that entry is empty, so an empty entry disables the link for that
	 * language.
	 */
	private void openContactPage(final Event e) {
		final String contactUrl = resources.getString("url.contact");
		if (StringUtils.isNotEmpty(contactUrl)) {
			HttpBrowser.browse(contactUrl, resources);
		}
	}

	private void openEULAPage(final Event e) {
		final String eulaUrl = resources.getString("url.eula");
		if (StringUtils.isNotEmpty(eulaUrl)) {
			HttpBrowser.browse(eulaUrl, resources);
		}
	}

	private void openImprintPage(final Event e) {
		final String imprintUrl = resources.getString("url.imprint");
		if (StringUtils.isNotEmpty(imprintUrl)) {
			HttpBrowser.browse(imprintUrl, resources);
		}
	}

	private void openPrivacyPage(final Event e) {
		final String privacyUrl = resources.getString("url.privacy");
		if (StringUtils.isNotEmpty(privacyUrl)) {
			HttpBrowser.browse(privacyUrl, resources);
		}
	}

	private void openHelpPage(final Event e) {
		final String helpUrl = resources.getString("url.help");
		if (StringUtils.isNotEmpty(helpUrl)) {
			HttpBrowser.browse(helpUrl, resources);
		}
	}

	/**
	 * Reads the software version from the product database, so it expects the database to be
	 * loaded. The page's update buttons lead to installSoftwareUpdate and installFirmwareUpdate.
	 */
	private void openInfoPage(final Event e) {
		clearBreadcrumb();
		final InfoPage page = controller.showPage(InfoPage.class);
		page.setAvailableSoftwareVersion(model.getProductDatabase().getSoftware());
		page.onUpdateSoftware = e2 -> installSoftwareUpdate();
		page.onUpdateFirmware = e2 -> installFirmwareUpdate();
		page.onEULA = this::openEULAPage;
		page.onImprint = this::openImprintPage;
		page.onPrivacy = this::openPrivacyPage;
	}

	/**
	 * Without the download shop, products are listed by category straight away. With it, a main
	 * page offers game data or audio books, its two warning popups explain why audio books are
	 * unavailable, and its bindings to the REV4 and login flags are released when the page hides.
	 * In both cases the breadcrumb becomes a single Downloads entry that re-opens this menu.
	 */
	private void onProductMenu(final Event e) {
		if (!model.getProductDatabase().getSettings().isDownloadShopAvailable()) {
			final ProductCategoryListPage page = controller.showPage(ProductCategoryListPage.class);
			page.onTileSelected = event -> onProductSubCategory(event);
			page.setAllProducts(model.getProductDatabase().getProducts());
			page.setElements(model.getProductDatabase().getProductCategories());
		} else {
			MainCategoryPage mpc = controller.showPage(MainCategoryPage.class);
			mpc.onAudioDataCategoryClicked = this::onProductCategory;
			mpc.onAudioBookCategoryClicked = this::onAudioCategory;
			mpc.onShowConnectionWarning = e2 -> {
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("MainCategoryPage.category.audiobook.warning.headline"), resources.getString("MainCategoryPage.category.audiobook.warning.subline"), resources.getString("MainCategoryPage.category.audiobook.warning.remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e3 -> controller.hidePopup(warningPopup);
			};
			mpc.onShowLoginWarning = e2 -> {
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("MainCategoryPage.category.audiobook.warning.headline"), resources.getString("MainCategoryPage.category.audiobook.warning.login"), resources.getString("MainCategoryPage.category.audiobook.warning.login.remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e3 -> controller.hidePopup(warningPopup);
			};
			mpc.tiptoi4ConnectedProperty().bind(model.tiptoi4ConnectedProperty());
			mpc.userLoggedInProperty().bind(model.userLoggedInProperty());
			mpc.onHide = e2 -> {
				mpc.tiptoi4ConnectedProperty().unbind();
				mpc.userLoggedInProperty().unbind();
			};
		}
		BreadcrumbElement bce = new BreadcrumbElement(resources.getString("MainNavigation.Downloads"), x -> onProductMenu(null));
		model.setBreadcrumbElements(FXCollections.observableArrayList(bce));
	}

	// BOOK SUBCATEGORIES

	private void onProductCategory(Event event) {
		ProductCategoryListPage page = controller.showPage(ProductCategoryListPage.class);
		page.onTileSelected = event2 -> onProductSubCategory(event2);
		page.setAllProducts(model.getProductDatabase().getProducts());
		page.setElements(model.getProductDatabase().getProductCategories());
		BreadcrumbElement bce = new BreadcrumbElement(resources.getString("MainCategoryPage.category.audiodata.breadcrumb"), x -> onProductCategory(null));
		model.getBreadcrumbElements().add(bce);
	}

	/**
	 * Lists products that refer to the very same Category instance (compared with ==, not equals).
	 * The breadcrumb keeps the original event, so clicking it rebuilds the same list.
	 */
	public void onProductSubCategory(TileSelectorEvent e) {
		final Tile tile = e.getTile();
		final Category category = ((CategoryTile) tile).getCategory();
		final ProductListPage plc = controller.showPage(ProductListPage.class);

		plc.onTileSelected = event -> onProduct(event);
		Stream<Product> productsStream = model.getProductDatabase().getProducts().stream();
		productsStream = productsStream.filter(p -> p.getCategories().stream()
				.anyMatch(pcr -> pcr.getCategory() == category));
		plc.setElements(productsStream.collect(Collectors.toList()));

		final BreadcrumbElement bce = new BreadcrumbElement(category.getName(), x -> onProductSubCategory(e));
		model.getBreadcrumbElements().add(bce);
	}

	// AUDIO SUBCATEGORIES

	private void onAudioCategory(Event event) {
		List<FilterDefinition.Element> seriesFilter = model.getProductDatabase().getAudios().stream()
				.map(AudioProduct::getSeries)
				.filter(StringUtils::isNotEmpty)
				.sorted()
				.distinct()
				.map(s -> new FilterDefinition.Element(null, s))
				.collect(Collectors.toList());
		FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES = new FilterDefinition(FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES.getLabelKey(), seriesFilter);

		AudioCategoryListPage page = controller.showPage(AudioCategoryListPage.class);
		page.onTileSelected = event2 -> onAudioSubCategory(event2);
		page.setAllProducts(model.getProductDatabase().getAudios());
		page.setElements(model.getProductDatabase().getAudioCategories());

		BreadcrumbElement bce = new BreadcrumbElement(resources.getString("MainCategoryPage.category.audiobook.breadcrumb"), x -> onAudioCategory(null));
		model.getBreadcrumbElements().add(bce);
		addEventListenersAudioCategoryNotAvailable(page, () -> onProductMenu(null));
	}

	/**
	 * One listener watches both flags. The first false value removes it from both and runs the
	 * callback later on the JavaFX thread. The view's existing onHide handler is wrapped, so
	 * hiding removes the listener and then calls the old handler; a handler assigned to onHide
	 * after this call replaces the wrapper. onAudioBookManagement sets onHide first, so both of
	 * its handlers run.
	 */
	private void addEventListenersAudioCategoryNotAvailable(BaseView view, Runnable callback) {
		// leaves the view once the rev4 stick or the logged-in user is gone
		ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (!newValue) {
					model.tiptoi4ConnectedProperty().removeListener(this);
					model.userLoggedInProperty().removeListener(this);
					if (callback != null) {
						Platform.runLater(callback);
					}
				}
			}
		};

		model.tiptoi4ConnectedProperty().addListener(listener);
		model.userLoggedInProperty().addListener(listener);
		final EventHandler<Event> originalOnHide = view.onHide;
		view.onHide = e -> {
			model.tiptoi4ConnectedProperty().removeListener(listener);
			model.userLoggedInProperty().removeListener(listener);
			if (originalOnHide != null) {
				originalOnHide.handle(e);
			}
		};
	}


	/**
	 * Narrows the audio series filter to audios in the chosen category, then lists those audios
	 * except offline ones. The category is matched by identity, as in the product lists.
	 */
	public void onAudioSubCategory(TileSelectorEvent e) {
		final Tile tile = e.getTile();
		final Category category = ((CategoryTile) tile).getCategory();

		List<FilterDefinition.Element> seriesFilter = model.getProductDatabase().getAudios().stream()
				.filter(audio -> audio.getCategories().stream().anyMatch(cat -> cat.getCategory() == category))
				.map(AudioProduct::getSeries)
				.filter(StringUtils::isNotEmpty)
				.sorted()
				.distinct()
				.map(s -> new FilterDefinition.Element(null, s))
				.collect(Collectors.toList());
		FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES = new FilterDefinition(FilterDefinition.FILTER_DEFINITION_AUDIO_SERIES.getLabelKey(), seriesFilter);

		final AudioListPage page = controller.showPage(AudioListPage.class);
		page.onTileSelected = event -> onAudio(event);
		Stream<AudioProduct> audiosStream = model.getProductDatabase().getAudios().stream();
		audiosStream = audiosStream.filter(a -> a.getCategories().stream()
				.anyMatch(pcr -> pcr.getCategory() == category));
		audiosStream = audiosStream.filter(a -> !a.isOffline());
		page.setElements(audiosStream.collect(Collectors.toList()));
		BreadcrumbElement bce = new BreadcrumbElement(category.getName(), x -> onAudioSubCategory(e));
		model.getBreadcrumbElements().add(bce);
		addEventListenersAudioCategoryNotAvailable(page, () -> onProductMenu(null));
	}

	// DETAIL POPUPS (AUDIO/PRODUCT)

	public void onProduct(TileSelectorEvent e) {
		final Tile tile = e.getTile();
		final ProductTile productTile = (ProductTile) tile;
		final Product product = productTile.getProduct();

		final ProductDetailPopup popupController = controller.showPopup(ProductDetailPopup.class);
		popupController.setProduct(productTile.getProduct());
		popupController.onClose = e2 -> controller.hidePopup(popupController);
		popupController.onDownload = e2 -> downloadGameFile(product, () -> popupController.setProduct(product));
		popupController.onUpdate = e2 -> downloadGameFile(product, () -> popupController.setProduct(product));
		popupController.onCopy = e2 -> waitForTiptoiToInstallGameFile(product, () -> popupController.setProduct(product));
		popupController.onDelete = e2 -> deleteProduct(product, () -> popupController.setProduct(product));
	}

	/**
	 * Buying closes the popup first. The popup also closes by itself when the REV4 stick or the
	 * login is lost.
	 */
	public void onAudio(TileSelectorEvent e) {
		final Tile tile = e.getTile();
		final AudioTile audioTile = (AudioTile) tile;
		final AudioProduct audioProduct = audioTile.getAudioProduct();

		final AudioDetailPopup popupController = controller.showPopup(AudioDetailPopup.class);
		popupController.setAudiobook(audioProduct);
		popupController.onClose = e2 -> controller.hidePopup(popupController);
		popupController.onBuy = e2 -> {
		    controller.hidePopup(popupController);
		    onBuyAudioProduct(audioProduct);
		};
		addEventListenersAudioCategoryNotAvailable(popupController, () -> controller.hidePopup(popupController));
	}

	/**
	 * A blank shop link does nothing. When a logged-in user has an e-mail, it is appended
	 * URL-encoded as userEmail, with & if the link already has a query string and ? otherwise. If
	 * encoding fails, the bare link is opened. A popup then offers to go to audio management.
	 */
	private void onBuyAudioProduct(AudioProduct audioProduct) {
		String url = StringUtils.trimToNull(audioProduct.getShopLinkUrl());
		if (url == null) {
			return;
		} else if (model.getCurrentUser() != null && StringUtils.isNoneEmpty(model.getCurrentUser().getEmail())) {
			try {
				StringBuilder suffix = new StringBuilder();
				if (url.contains("?")) {
					suffix.append("&");
				} else {
					suffix.append("?");
				}
				suffix.append("userEmail=");
				suffix.append(URLEncoder.encode(model.getCurrentUser().getEmail(), "UTF-8"));
				url += suffix.toString();
			} catch (UnsupportedEncodingException e) {
				log.warn("Could not encode user email address for shop link", e);
			}
		}
		log.debug("Opening {}", url);
		HttpBrowser.browse(url, resources);
		final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
		warningPopup.initPopupValues(resources.getString("Popup.BuyAudio.Headline"), null, resources.getString("Popup.BuyAudio.Remaining"));
		warningPopup.setOKBtnLabel(resources.getString("MainNavigation.Manage"));
		warningPopup.onCancel = e -> controller.hidePopup(warningPopup);
		warningPopup.onOK = e -> {
			controller.hidePopup(warningPopup);
			onAudioBookManagement();
		};
	}

	/**
	 * Collects every product with the chosen product's online game id that has a local or device
	 * update, plus the chosen product when it is NOT_INSTALLED. For example, two editions of one
	 * game, one with LOCAL_UPDATE_AVAILABLE and the chosen one not installed, give two downloads.
	 * The sync continues in waitForTiptoiToInstallGameFile after downloading, or at once when
	 * nothing needs downloading.
	 */
	private void downloadGameFile(final Product product, final Runnable callback) {
		final String gameId = product.getOnlineGameFile().getId();
		final List<Product> downloadProducts = model.getProductDatabase().getProducts().stream()
				.filter(p -> gameId.equals(p.getOnlineGameFile().getId()))
				.filter(p -> {
					ProductState s = p.getState();
					return s == ProductState.LOCAL_UPDATE_AVAILABLE
							|| s == ProductState.DEVICE_UPDATE_AVAILABLE
							|| (product == p && s == ProductState.NOT_INSTALLED);
				})
				.collect(Collectors.toList());

		if (!downloadProducts.isEmpty()) {
			// Download before sync
			final ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
			lpc.initPopupValues(resources.getString("Popup.Loading.File.Network.Headline"), product.getName(), resources.getString("Popup.Loading.File.Network.Remaining"));
			lpc.showCancelButton();

			final List<CombinedTask.SubTask> subTasks = new ArrayList<>(downloadProducts.size());
			for (Product downloadProduct : downloadProducts) {
				log.debug("Will download: {}", downloadProduct);
				subTasks.add(new CombinedTask.SubTask(new DownloadGameFileTask(model.getLanguage(), downloadProduct)));
			}
			final CombinedTask task = new CombinedTask(subTasks);

			lpc.onCancel = e -> {
				controller.hidePopup(lpc);
				task.cancel();
			};
			task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
			task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
				if (!task.isCancelled()) {
					controller.hidePopup(lpc);
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
					warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Network.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Network.Description"), product.getName()), resources.getString("Popup.LoadingError.File.Network.Remaining"));
					warningPopup.hideCancelBtn();
					warningPopup.onOK = e -> controller.hidePopup(warningPopup);
				}
			});
			task.valueProperty().addListener(o -> {
				controller.hidePopup(lpc);

				// Sync
				waitForTiptoiToInstallGameFile(product, () -> callback.run());
			});
			new DaemonThread(task).start();
		} else {
			// Sync all
			waitForTiptoiToInstallGameFile(product, () -> callback.run());
		}
	}

	/**
	 * Without a connected stick a connect popup waits. The first true value of the connected flag
	 * removes the listener, closes the popup and installs. Hiding the popup without connecting
	 * removes the listener, so a later connection does not start an install.
	 */
	private void waitForTiptoiToInstallGameFile(final Product product, final Runnable callback) {
		if (!model.isTiptoiConnected()) {
			final ConnectTiptoiPopup connectPopup = controller.showPopup(ConnectTiptoiPopup.class);
			connectPopup.setShowNewTiptoi(model.getProductDatabase().getSettings().isDownloadShopAvailable());
			connectPopup.onClose = e -> controller.hidePopup(connectPopup);

			final ChangeListener<Boolean> onTiptoiConnected = new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					if (newValue) {
						model.tiptoiConnectedProperty().removeListener(this);
						Platform.runLater(() -> {
							controller.hidePopup(connectPopup);
							installGameFile(product, () -> callback.run());
						});
					}
				}
			};
			model.tiptoiConnectedProperty().addListener(onTiptoiConnected);
			connectPopup.onHide = e -> model.tiptoiConnectedProperty().removeListener(onTiptoiConnected);
		} else {
			installGameFile(product, () -> callback.run());
		}
	}

	/**
	 * Installs every product with the same online game id that has a device update, plus the
	 * chosen product unless it is already DEVICE_INSTALLED. Downloads for products without a local
	 * file come first, then the installs, then firmware if it is outdated. Returns silently
	 * without a device. With nothing to install, it still shows the sync-complete popup and runs
	 * the callback.
	 */
	private void installGameFile(final Product product, final Runnable callback) {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}
		final String gameId = product.getOnlineGameFile().getId();
		final List<Product> installProducts = model.getProductDatabase().getProducts().stream()
				.filter(p -> gameId.equals(p.getOnlineGameFile().getId()))
				.filter(p -> {
					ProductState s = p.getState();
					return s == ProductState.DEVICE_UPDATE_AVAILABLE || (product == p && s != ProductState.DEVICE_INSTALLED);
				})
				.collect(Collectors.toList());
		final List<Product> downloadProducts = installProducts.stream()
				.filter(p -> p.getLocalGameFile() == null)
				.collect(Collectors.toList());

		if (!installProducts.isEmpty()) {
			final ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
			lpc.initPopupValues(resources.getString("Popup.Loading.File.Tiptoi.Headline"), product.getName(), resources.getString("Popup.Loading.File.Tiptoi.Remaining"));
			lpc.showCancelButton();

			final List<CombinedTask.SubTask> subTasks = new ArrayList<>(installProducts.size());
			for (Product downloadProduct : downloadProducts) {
				log.debug("Will download before install: {}", downloadProduct);
				subTasks.add(new CombinedTask.SubTask(new DownloadGameFileTask(model.getLanguage(), downloadProduct)));
			}
			for (Product installProduct : installProducts) {
				log.debug("Will install: {}", installProduct);
				subTasks.add(new CombinedTask.SubTask(new InstallGameFileTask(device, installProduct)));
			}

			// Fixed when the task is built, because the success handler must know whether firmware
			// sub-tasks were queued before it shows the firmware popup.
			final boolean firmwareUpdated;
			if (!isRecentFirmwareOnStick(device)) {
				addInstallFirmwareSubTasks(subTasks, device, model.getLanguage());
				firmwareUpdated = true;
			} else {
				firmwareUpdated = false;
			}
			final CombinedTask task = new CombinedTask(subTasks);

			lpc.onCancel = e -> {
				controller.hidePopup(lpc);
				task.cancel();
			};
			task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
			task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
				if (!task.isCancelled()) {
					controller.hidePopup(lpc);
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
					warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Tiptoi.Description"), product.getName()), resources.getString("Popup.LoadingError.File.Tiptoi.Remaining"));
					warningPopup.hideCancelBtn();
					warningPopup.onOK = e -> controller.hidePopup(warningPopup);
				}
			});
			task.valueProperty().addListener(o -> {
				controller.hidePopup(lpc);
				onFileInstalled();
				if (firmwareUpdated) {
					onFirmwareInstalled();
				}
				callback.run();
			});
			new DaemonThread(task).start();
		} else {
			onFileInstalled();
			callback.run();
		}
	}

	/**
	 * Shows the sync-complete popup; the new-device hint appears only when the download shop is
	 * available.
	 */
	private void onFileInstalled() {
		final SynchroCompletePopup scc = controller.showPopup(SynchroCompletePopup.class);
		scc.setShowNewTiptoi(model.getProductDatabase().getSettings().isDownloadShopAvailable());
		scc.onClose = e -> controller.hidePopup(scc);
	}

	// MANAGE MENU ENTRY

	private void onProductManagement(final Event e) {
		if (model.isTiptoiConnected()) {
			showProductManagementPage();
		} else {
			openStartPage(null);
			controller.unselectToggleBtn();
			showConnectTiptoiPopup(() -> showProductManagementPage());
		}
	}

	/**
	 * Same wait pattern as waitForTiptoiToInstallGameFile: a one-shot listener on the connected
	 * flag, removed when the popup hides. The callback may be null.
	 */
	private void showConnectTiptoiPopup(Runnable callback) {
		final ConnectTiptoiPopup connectPopup = controller.showPopup(ConnectTiptoiPopup.class);
		connectPopup.setHeadline(resources.getString("ConnectPopup.tiptoi.headline"));
		connectPopup.setShowNewTiptoi(model.getProductDatabase().getSettings().isDownloadShopAvailable());
		connectPopup.onClose = e -> controller.hidePopup(connectPopup);

		final ChangeListener<Boolean> connectListener = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					model.tiptoiConnectedProperty().removeListener(this);
					Platform.runLater(() -> {
						controller.hidePopup(connectPopup);
						if (callback != null) {
							callback.run();
						}
					});
				}
			}
		};
		model.tiptoiConnectedProperty().addListener(connectListener);
		connectPopup.onHide = e -> model.tiptoiConnectedProperty().removeListener(connectListener);
	}

	/**
	 * Lists products that are present locally or on the stick (any state other than
	 * NOT_INSTALLED). A device listener refreshes the list when the device changes and returns to
	 * the start page when it disappears. Both the listener and the update binding are released
	 * when the page hides.
	 */
	private void showProductManagementPage() {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}

		final ProductManagementListPage pmc = controller.showPage(ProductManagementListPage.class, view -> {
			final ProductManagementListPage pmc2 = (ProductManagementListPage) view;
			pmc2.setShopAvailable(model.getProductDatabase().getSettings().isDownloadShopAvailable());
			pmc2.onUpdateAvailable = e -> {
				final int updates = model.currentDeviceUpdatesProperty().getValue();
				// Exactly one update uses the singular key; any other count, for example 3, uses
				// the plural key formatted with that number.
				String resourceKey = updates == 1 ? "ProductManList.amountOfUpdates.singular" : "ProductManList.amountOfUpdates";
				final NotificationPopup popupController = controller.showPopup(NotificationPopup.class);
				popupController.initText(resources.getString("Button.Ok"), MessageFormat.format(resources.getString(resourceKey), updates));
				popupController.onBtn1 = e2 -> controller.hidePopup(popupController);
				popupController.onClose = e2 -> controller.hidePopup(popupController);
			};
		});
		pmc.setElements(model.getProductDatabase().getProducts().stream()
				.filter(p -> p.getState() != ProductState.NOT_INSTALLED)
				.collect(Collectors.toList())
		);
		pmc.setAvailableFirmwareCollection(model.getProductDatabase().getFirmwares());
		pmc.currentTiptoiDeviceProperty().bind(model.currentDeviceProperty());
		pmc.availableUpdatesProperty().bind(model.currentDeviceUpdatesProperty());
		pmc.setShopAvailable(model.getProductDatabase().getSettings().isDownloadShopAvailable());
		pmc.onAudioManagement = e -> onAudioBookManagement();
		pmc.onUpdateDevice = e -> onInstallAllUpdates();
		// Adding only refreshes the tile states, while deleting rebuilds the whole page so the
		// removed product leaves the list.
		pmc.onTileAdd = e -> addProduct(((ProductManagementTile) e.getTile()).getProduct(), () -> pmc.updateTilesStatus());
		pmc.onTileDelete = e -> deleteProduct(((ProductManagementTile) e.getTile()).getProduct(), () -> showProductManagementPage());
		clearBreadcrumb();

		final ChangeListener<TiptoiDevice> currentTiptoiListener = new ChangeListener<TiptoiDevice>() {
			@Override
			public void changed(ObservableValue<? extends TiptoiDevice> observable, TiptoiDevice oldValue, TiptoiDevice newValue) {
				if (newValue == null) {
					model.currentDeviceProperty().removeListener(this);
					Platform.runLater(() -> openStartPage(null));
				} else {
					pmc.setElements(model.getProductDatabase().getProducts().stream()
							.filter(p -> p.getState() != ProductState.NOT_INSTALLED)
							.collect(Collectors.toList()));
				}
			}
		};
		model.currentDeviceProperty().addListener(currentTiptoiListener);
		pmc.onHide = e -> {
			model.currentDeviceProperty().removeListener(currentTiptoiListener);
			pmc.availableUpdatesProperty().unbind();
		};
	}

	// AUDIO MANAGEMENT MENU SUB ENTRY

	private void onAudioBookManagement() {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}

		final User user = model.getCurrentUser();
		if (user == null) {
			final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
			warningPopup.initPopupValues(resources.getString("Popup.LoadingError.Audiobook.Login.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.Audiobook.Login.Description"), ""), resources.getString("Popup.LoadingError.Audiobook.Login.Remaining"));
			warningPopup.hideCancelBtn();
			warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			return;
		}

		if (!model.isTiptoi4Connected()) {
			final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
			warningPopup.initPopupValues(resources.getString("Popup.LoadingError.Audiobook.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.Audiobook.Tiptoi.Description"), ""), resources.getString("Popup.LoadingError.Audiobook.Tiptoi.Remaining"));
			warningPopup.hideCancelBtn();
			warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			return;
		}

		final AudioManagementListPage amc = controller.showPage(AudioManagementListPage.class);
		amc.setAvailableFirmwareCollection(model.getProductDatabase().getFirmwares());
		amc.availableUpdatesProperty().bind(model.currentDeviceUpdatesProperty());
		amc.currentTiptoiDeviceProperty().bind(model.currentDeviceProperty());
		amc.onHide = e -> amc.currentTiptoiDeviceProperty().unbind();
		amc.onProductManagement = e -> onProductManagement(e);
		amc.onUpdateDevice = e -> onInstallAllUpdates();
		addEventListenersAudioCategoryNotAvailable(amc, () -> onProductMenu(null));
		// The callbacks are empty because installAudioFile and doDeleteAudioFile call this method
		// again on success, which reloads the page.
		amc.onTileAdd = e -> addAudioProduct(((AudioManagementTile) e.getTile()).getAudioProduct(), () -> {
		});
		amc.onTileDelete = e -> deleteAudioProduct(((AudioManagementTile) e.getTile()).getAudioProduct(), () -> {
		});
		clearBreadcrumb();

		final ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
		lpc.initPopupValues(resources.getString("Popup.Loading.headline"), resources.getString("Popup.Loading.Audiobook.Network.Subline"), resources.getString("Popup.Loading.Audiobook.Network.Remaining"));
		lpc.setProgress(0.5);
		List<CombinedTask.SubTask> subTasks = new ArrayList<>();
		File storiesFile = new File(device.getRootFile().getPath(), "stories");
		subTasks.add(new CombinedTask.SubTask(new FindAudioFilesTask(storiesFile, model)));
		File songFile = new File(device.getRootFile().getPath(), "songs");
		subTasks.add(new CombinedTask.SubTask(new FindAudioFilesTask(songFile, model)));
		subTasks.add(new CombinedTask.SubTask(new DownloadAudioLicensesTask(shopAPIClient, model)));
		subTasks.add(new CombinedTask.SubTask(new DownloadPenFileInstancesTask(shopAPIClient, model)));
		final CombinedTask task = new CombinedTask(subTasks);

		lpc.onCancel = e -> {
			controller.hidePopup(lpc);
			task.cancel();
		};
		task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(lpc);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Tiptoi.Description"), ""), resources.getString("Popup.LoadingError.File.NetworkTiptoi.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			lpc.setProgress(1.0);
			final List<AudioProduct> audioProducts = new ArrayList<>();
			for (TiptoiAudioContentLicenseType contentLicenseType : model.licensesProperty().getValue()) {
				final List<AudioProduct> filteredAudioProducts = new ArrayList<>();
				filteredAudioProducts.addAll(
						model.getProductDatabase().getAudios().stream().filter(p -> p.getId().equals(Integer.toString(contentLicenseType.getContentId()))).collect(Collectors.toList())
				);
				audioProducts.addAll(filteredAudioProducts);

				for (AudioProduct audioProduct : filteredAudioProducts) {
					audioProduct.setTiptoiAudioContentLicenseType(contentLicenseType);
				}
			}

			amc.setElements(audioProducts);
			controller.hidePopup(lpc);
		});
		new DaemonThread(task).start();
	}

	public void onAddToBasket(final Event e) {
		final ConfirmPopup popupController = controller.showPopup(ConfirmPopup.class);
		popupController.initText("TODO", "TODO2");
		popupController.onBtn1 = e2 -> HttpBrowser.browse(resources.getString("url.shoppingCart"), resources);
		popupController.onBtn2 = e2 -> controller.hidePopup(popupController);
		popupController.onClose = e2 -> controller.hidePopup(popupController);
	}

	
	/**
	 * When a game is both downloaded and on the stick, the user picks which copy to delete. With
	 * one copy, that copy is deleted at once; with neither, nothing happens. After a successful
	 * delete the matching file reference is cleared before the callback, so the refreshed view
	 * shows the removal.
	 */
	private void deleteProduct(final Product product, final Runnable callback) {
		final String productName = product.getName();
		final boolean downloaded = product.getLocalGameFile() != null;
		final boolean onTiptoi = product.getTiptoiGameFile() != null;

		if (downloaded && onTiptoi) {
			final ConfirmPopup cpc = controller.showPopup(ConfirmPopup.class);
			cpc.onClose = e2 -> controller.hidePopup(cpc);
			cpc.initText(resources.getString("ProductManTile.hover.button.deleteFromPen"), resources.getString("ProductManTile.hover.button.deleteFromPC"));
			cpc.onBtn1 = e2 -> {
				controller.hidePopup(cpc);
				doDeleteGameFile(product.getTiptoiGameFile(), productName, () -> {
					product.setTiptoiGameFile(null);
					callback.run();
				});
			};
			cpc.onBtn2 = e2 -> {
				controller.hidePopup(cpc);
				doDeleteGameFile(product.getLocalGameFile(), productName, () -> {
					product.setLocalGameFile(null);
					callback.run();
				});
			};
		} else if (onTiptoi && !downloaded) {
			doDeleteGameFile(product.getTiptoiGameFile(), productName, () -> {
				product.setTiptoiGameFile(null);
				callback.run();
			});
		} else if (downloaded && !onTiptoi) {
			doDeleteGameFile(product.getLocalGameFile(), productName, () -> {
				product.setLocalGameFile(null);
				callback.run();
			});
		}
	}

	/**
	 * With current firmware only the delete task runs. Otherwise the delete is combined with a
	 * firmware install, and the firmware popup follows the callback. Returns with no effect when
	 * no device is current, even for a copy that exists only on this computer.
	 */
	private void doDeleteGameFile(final LocalGameFile gameFile, final String productName, final Runnable callback) {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}

		final ProgressPopup progressPopup = controller.showPopup(ProgressPopup.class);
		progressPopup.initPopupValues(resources.getString("Popup.Deleting.GameFiles.Headline"), productName, resources.getString("Popup.Deleting.GameFiles.Remaining"));

		final Task<?> task;
		final DeleteGameFileTask deleteTask = new DeleteGameFileTask(gameFile);
		final boolean firmwareUpdated;
		if (isRecentFirmwareOnStick(device)) {
			task = deleteTask;
			firmwareUpdated = false;
		} else {
			final List<CombinedTask.SubTask> subTasks = new ArrayList<>();
			subTasks.add(new CombinedTask.SubTask(deleteTask, 0.1));
			addInstallFirmwareSubTasks(subTasks, device, model.getLanguage());
			task = new CombinedTask(subTasks);
			firmwareUpdated = true;
		}
		task.progressProperty().addListener(e -> progressPopup.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(progressPopup);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.DeletingError.GameFiles.Headline"), MessageFormat.format(resources.getString("Popup.DeletingError.GameFiles.Description"), productName), resources.getString("Popup.DeletingError.GameFiles.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener((observable, oldValue, newValue) -> {
			controller.hidePopup(progressPopup);
			callback.run();
			if (firmwareUpdated) {
				onFirmwareInstalled();
			}
		});
		progressPopup.showCancelButton();
		progressPopup.onCancel = e -> {
			controller.hidePopup(progressPopup);
			task.cancel();
		};
		new DaemonThread(task).start();
	}

	/**
	 * For every product with the same online game id, queues a download unless it is
	 * LOCAL_INSTALLED and an install unless it is DEVICE_INSTALLED, then firmware if it is
	 * outdated. The combined task is built and started only when at least one install was queued.
	 */
	private void addProduct(final Product product, final Runnable callback) {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}
		final ProgressPopup progressPopup = controller.showPopup(ProgressPopup.class);
		progressPopup.initPopupValues(resources.getString("Popup.Loading.File.Tiptoi.Headline"), product.getName(), resources.getString("Popup.Loading.File.Tiptoi.Remaining"));
		progressPopup.showCancelButton();

		List<CombinedTask.SubTask> subTasks = new ArrayList<>();
		boolean withNetworkTask = false;
		boolean withStickTasks = false;

		final String gameId = product.getOnlineGameFile().getId();

		final List<Product> downloadProducts = model.getProductDatabase().getProducts().stream()
				.filter(p -> gameId.equals(p.getOnlineGameFile().getId()))
				.filter(p -> p.getState() != ProductState.LOCAL_INSTALLED)
				.collect(Collectors.toList());

		for (Product downloadProduct : downloadProducts) {
			subTasks.add(new CombinedTask.SubTask(new DownloadGameFileTask(model.getLanguage(), downloadProduct)));
			withNetworkTask = true;
		}

		final List<Product> installProducts = model.getProductDatabase().getProducts().stream()
				.filter(p -> gameId.equals(p.getOnlineGameFile().getId()))
				.filter(p -> p.getState() != ProductState.DEVICE_INSTALLED)
				.collect(Collectors.toList());

		for (Product installProduct : installProducts) {
			subTasks.add(new CombinedTask.SubTask(new InstallGameFileTask(device, installProduct)));
			withStickTasks = true;
		}

		if (withStickTasks) {
			final boolean firmwareUpdated;
			if (!isRecentFirmwareOnStick(device)) {
				// |= keeps the flag true once a game download was queued. Firmware adds a network
				// step only when its file must be fetched first.
				withNetworkTask |= addInstallFirmwareSubTasks(subTasks, device, model.getLanguage());
				firmwareUpdated = true;
				withStickTasks = true;
			} else {
				firmwareUpdated = false;
			}

			final CombinedTask task = new CombinedTask(subTasks);

			progressPopup.onCancel = e -> {
				controller.hidePopup(progressPopup);
				task.cancel();
			};
			task.progressProperty().addListener(e -> progressPopup.setProgress(task.getProgress()));

			// Picks the error hint: the network-and-stick text when any download is queued, and
			// the stick-only text otherwise.
			final String errorDescription = resources.getString(withNetworkTask ? "Popup.LoadingError.File.NetworkTiptoi.Remaining" : "Popup.LoadingError.File.Tiptoi.Remaining");
			task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
				if (!task.isCancelled()) {
					controller.hidePopup(progressPopup);
					final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
					warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Tiptoi.Description"), product.getName()), errorDescription);
					warningPopup.hideCancelBtn();
					warningPopup.onOK = e -> controller.hidePopup(warningPopup);
				}
			});
			task.valueProperty().addListener(o -> {
				controller.hidePopup(progressPopup);
				callback.run();
				if (firmwareUpdated) {
					onFirmwareInstalled();
				}
			});
			new DaemonThread(task).start();
		}
	}

	/**
	 * Expects the audio's license, which onAudioBookManagement sets. Writes the device serial into
	 * the license, then queues the key file install and the downloads of same-id audios that are
	 * not on the device. On success the callback runs and the copy to the stick continues in
	 * installAudioFile.
	 */
	private void addAudioProduct(final AudioProduct audioProduct, final Runnable callback) {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}

		final ProgressPopup progressPopup = controller.showPopup(ProgressPopup.class);
		progressPopup.initPopupValues(resources.getString("Popup.Loading.File.Network.Headline"), audioProduct.getName(), resources.getString("Popup.Loading.File.Network.Remaining"));
		progressPopup.showCancelButton();

		final List<CombinedTask.SubTask> subTasks = new ArrayList<>();

		audioProduct.getTiptoiAudioContentLicenseType().setTiptoiPenSerialNumber(device.getSerialNumber());
		subTasks.add(new CombinedTask.SubTask(new InstallPenKeyFileTask(device, shopAPIClient, audioProduct)));

		final String audioId = audioProduct.getId();
		final List<AudioProduct> downloadAudioProducts = model.getProductDatabase().getAudios().stream()
				.filter(a -> audioId.equals(a.getId()))
				.filter(a -> a.getState() != ProductState.DEVICE_INSTALLED)
				.collect(Collectors.toList());

		for (AudioProduct downloadAudioProduct : downloadAudioProducts) {
			subTasks.add(new CombinedTask.SubTask(new DownloadAudioFileTask(downloadAudioProduct, model.getLanguage())));
		}

		final CombinedTask task = new CombinedTask(subTasks);

		progressPopup.onCancel = e -> {
			controller.hidePopup(progressPopup);
			task.cancel();
		};
		task.progressProperty().addListener(e -> progressPopup.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(progressPopup);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Tiptoi.Description"), audioProduct.getName()), resources.getString("Popup.LoadingError.File.Tiptoi.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			controller.hidePopup(progressPopup);
			callback.run();
			installAudioFile(audioProduct);
		});
		new DaemonThread(task).start();
	}

	/**
	 * Copies the audio to the stick and adds firmware sub-tasks when the firmware is outdated.
	 * Success shows the sync popup, reloads audio management and then shows the firmware popup if
	 * firmware was installed.
	 */
	private void installAudioFile(AudioProduct audioProduct) {
		TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}
		ProgressPopup lpc = controller.showPopup(ProgressPopup.class);
		lpc.initPopupValues(resources.getString("Popup.Loading.File.Tiptoi.Headline"), audioProduct.getName(), resources.getString("Popup.Loading.File.Tiptoi.Remaining"));
		lpc.showCancelButton();

		List<CombinedTask.SubTask> subTasks = new ArrayList<>();
		subTasks.add(new CombinedTask.SubTask(new InstallAudioFileTask(device, audioProduct, shopAPIClient)));

		final boolean firmwareUpdated;
		if (!isRecentFirmwareOnStick(device)) {
			addInstallFirmwareSubTasks(subTasks, device, model.getLanguage());
			firmwareUpdated = true;
		} else {
			firmwareUpdated = false;
		}
		final CombinedTask task = new CombinedTask(subTasks);

		// Cancelling also starts deleteAudioProduct, which clears the pen serial, rewrites the key
		// file and deletes the audio's files on the stick and on the server.
		lpc.onCancel = e -> {
			// Rollback changes
			controller.hidePopup(lpc);
			task.cancel();
			deleteAudioProduct(audioProduct, () -> {
			});
		};
		task.progressProperty().addListener(e -> lpc.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(lpc);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), MessageFormat.format(resources.getString("Popup.LoadingError.File.Tiptoi.Description"), audioProduct.getName()), resources.getString("Popup.LoadingError.File.Tiptoi.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			controller.hidePopup(lpc);
			onFileInstalled();
			onAudioBookManagement();

			if (firmwareUpdated) {
				onFirmwareInstalled();
			}
		});
		new DaemonThread(task).start();
	}

	/**
	 * Only after a successful delete does the product forget its local file, pen file instance and
	 * license.
	 */
	private void deleteAudioProduct(final AudioProduct audioProduct, final Runnable callback) {
		doDeleteAudioFile(audioProduct, () -> {
			audioProduct.setLocalAudioFile(null);
			audioProduct.setTiptoiPenFileInstanceType(null);
			audioProduct.setTiptoiAudioContentLicenseType(null);
			callback.run();
		});
	}

	/**
	 * Clears the pen serial on the license and rewrites the key file first. It then deletes each
	 * of the audio's pen file instances from the stick, then from the shop API, then installs
	 * firmware if it is outdated. Success runs the callback, shows the firmware popup if needed
	 * and reloads audio management.
	 */
	private void doDeleteAudioFile(final AudioProduct audioProduct, final Runnable callback) {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}

		final ProgressPopup progressPopup = controller.showPopup(ProgressPopup.class);
		progressPopup.initPopupValues(resources.getString("Popup.Deleting.GameFiles.Headline"), audioProduct.getName(), resources.getString("Popup.Deleting.GameFiles.Remaining"));

		final List<CombinedTask.SubTask> subTasks = new ArrayList<>();

		TiptoiAudioContentLicenseType audioLicense = audioProduct.getTiptoiAudioContentLicenseType();
		audioLicense.setTiptoiPenSerialNumber(null);
		subTasks.add(new CombinedTask.SubTask(new InstallPenKeyFileTask(device, shopAPIClient, audioProduct)));

		for (TiptoiPenFileInstanceType penFileInstanceType : audioProduct.getTiptoiPenFileInstanceTypes()) {
			subTasks.add(new CombinedTask.SubTask(new DeleteAudioFileTask(penFileInstanceType.getFilename(), audioProduct, model.getCurrentDevice())));
		}
		for (TiptoiPenFileInstanceType penFileInstanceType : audioProduct.getTiptoiPenFileInstanceTypes()) {
			System.out.println("DeletePenFileInstance: " + penFileInstanceType.getFilename());
			subTasks.add(new CombinedTask.SubTask(new DeletePenFileInstanceTask(shopAPIClient, penFileInstanceType)));
		}


		final boolean firmwareUpdated;
		if (isRecentFirmwareOnStick(device)) {
			firmwareUpdated = false;
		} else {
			addInstallFirmwareSubTasks(subTasks, device, model.getLanguage());
			firmwareUpdated = true;
		}
		final CombinedTask task = new CombinedTask(subTasks);

		task.progressProperty().addListener(e -> progressPopup.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				System.out.println(observable.toString());
                controller.hidePopup(progressPopup);
                final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
                warningPopup.initPopupValues(resources.getString("Popup.DeletingError.GameFiles.Headline"), MessageFormat.format(resources.getString("Popup.DeletingError.GameFiles.Description"), audioProduct.getName()), resources.getString("Popup.DeletingError.GameFiles.Remaining"));
                warningPopup.hideCancelBtn();
                warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener((observable, oldValue, newValue) -> {
			controller.hidePopup(progressPopup);
			callback.run();
			if (firmwareUpdated) {
				onFirmwareInstalled();
			}
			onAudioBookManagement();
		});
		progressPopup.showCancelButton();
		progressPopup.onCancel = e -> {
			controller.hidePopup(progressPopup);
			task.cancel();
		};
		new DaemonThread(task).start();
	}

	/**
	 * Installs firmware and language files in the given language first, then deletes every game
	 * file on the stick. The popup has no cancel button, and success always shows the firmware
	 * popup.
	 */
	private void initializeStick(final TiptoiDevice device, final Language language) {
		final ProgressPopup progressPopup = controller.showPopup(ProgressPopup.class);
		progressPopup.initPopupValues(resources.getString("Popup.InitializeStick.Headline"), null, resources.getString("Popup.InitializeStick.Remaining"));

		final List<CombinedTask.SubTask> tasks = new ArrayList<>();
		addInstallFirmwareSubTasks(tasks, device, language);
		tasks.add(new CombinedTask.SubTask(new DeleteAllGameFilesTask(device), 0.1));

		final CombinedTask combinedTask = new CombinedTask(tasks);
		combinedTask.progressProperty().addListener(e -> progressPopup.setProgress(combinedTask.getProgress()));
		combinedTask.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!combinedTask.isCancelled()) {
				controller.hidePopup(progressPopup);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.InitializeStick.Error.Headline"), resources.getString("Popup.InitializeStick.Error.Description"), resources.getString("Popup.InitializeStick.Error.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		combinedTask.valueProperty().addListener(o -> {
			controller.hidePopup(progressPopup);
			onFirmwareInstalled();
		});
		new DaemonThread(combinedTask).start();
	}

	/**
	 * Appends a download only when the firmware has no local file, then the install, and for REV2
	 * or later the language file and language info sub-tasks. Returns whether a download was
	 * queued. Callers that check isRecentFirmwareOnStick first only get here when a firmware entry
	 * exists, because that method returns true for a missing entry.
	 */
	private boolean addInstallFirmwareSubTasks(final List<CombinedTask.SubTask> tasks, final TiptoiDevice device, final Language language) {
		final FirmwareVersion firmwareVersion = model.getProductDatabase().getFirmwares().getVersionForRevision(device.getRevision());
		boolean withNetworkTask = false;
		if (firmwareVersion.getLocalFile() == null) {
			tasks.add(new CombinedTask.SubTask(new DownloadFirmwareFileTask(language, firmwareVersion, device.getRevision())));
			withNetworkTask = true;
		}
		tasks.add(new CombinedTask.SubTask(new InstallFirmwareFileTask(device, language, firmwareVersion)));
		if (device.getRevision().ordinal() >= TiptoiRevision.REV2.ordinal()) {
			tasks.add(new CombinedTask.SubTask(new InstallSupperLanguageFileTask(device, language), 0.05));
			tasks.add(new CombinedTask.SubTask(new InstallLanguageInfoFileTask(device), 0.05));
		}
		return withNetworkTask;
	}


	private void onFirmwareInstalled() {
		final FirmwareInstalledPopup popup = controller.showPopup(FirmwareInstalledPopup.class);
		popup.onClose = e -> controller.hidePopup(popup);
	}

	/**
	 * Home shows the start page. For an element, entries from its position on are removed and its
	 * callback adds it again. With [Downloads, Audio, Category], a click on Audio at position 1
	 * leaves [Downloads], and onAudioCategory appends Audio. The first entry is not trimmed, but
	 * its callback onProductMenu replaces the whole list.
	 */
	private void onBreadcrumbNavigationClicked(final BreadcrumbSelectorEvent event) {
		EventType<? extends Event> eventType = event.getEventType();
		if (eventType == BreadcrumbSelectorEvent.HOME_SELECTED) {
			openStartPage(null);
		} else if (eventType == BreadcrumbSelectorEvent.ELEMENT_SELECTED) {
			final BreadcrumbElement element = event.getElement();

			final ObservableList<BreadcrumbElement> breadcrumbElements = model.getBreadcrumbElements();
			int pos = breadcrumbElements.indexOf(element);
			if (pos > 0) {
				while (breadcrumbElements.size() > pos) {
					breadcrumbElements.remove(pos);
				}
			}

			final BreadcrumbElement.BreadcrumbElementCallback callback = element.getCallback();
			if (callback != null) {
				callback.onBreadcrumbElementClicked(element);
			}
		}
	}

	private void clearBreadcrumb() {
		model.setBreadcrumbElements(FXCollections.observableArrayList());
	}

	/**
	 * Asks for confirmation first, because changing the language rebuilds the whole interface.
	 */
	private void onLanguageSelected(final LanguageSelectorEvent e) {
		final WarningPopup popupController = controller.showPopup(WarningPopup.class);
		popupController.initPopupValues(resources.getString("Popup.ChangeLanguage.Headline"), resources.getString("Popup.ChangeLanguage.Description"), resources.getString("Popup.ChangeLanguage.Remaining"));
		popupController.onOK = e2 -> changeAppLanguage(e.getLanguage());
		popupController.onCancel = e2 -> controller.hidePopup(popupController);
	}

	/**
	 * Saves the choice and rebuilds the interface. The old controller's user and device bindings
	 * are released. The product database is set to null, so the new start page waits for the
	 * database that initializeApplication reloads. The device manager is kept, since
	 * startTiptoiDeviceManager creates it only once.
	 */
	private void changeAppLanguage(final Language language) {
		try {
			final LanguageFileReader languageFileReader = new LanguageFileReader();
			languageFileReader.writeApplicationLanguage(language);

			controller.userLoggedInProperty().unbind();
			controller.currentDeviceProperty().unbind();
			model.setProductDatabase(null);

			initRootPane();
			initializeApplication();
		} catch (Exception e) {
			final Alert alert = new ErrorAlert("Fehler", "Fehler beim Wechsel der Sprache", e);
			alert.showAndWait();
		}

	}

	/**
	 * True when no firmware is listed for the revision or when the stick's version is at least the
	 * listed one. A stick at 5 against a listed 6 gives false, which makes callers add firmware
	 * sub-tasks.
	 */
	private boolean isRecentFirmwareOnStick(final TiptoiDevice device) {
		FirmwareVersion fwVersion = model.getProductDatabase().getFirmwares().getVersionForRevision(device.getRevision());
		if (fwVersion == null) {
			return true;
		}

		return device.getFirmwareVersion() >= fwVersion.getVersion();
	}

	/**
	 * Gathers products in DEVICE_UPDATE_AVAILABLE, downloads those that are not locally installed,
	 * installs all of them and adds firmware if it is outdated. Returns when nothing is queued. On
	 * success the update count goes to 0.
	 */
	private void onInstallAllUpdates() {
		final TiptoiDevice device = model.getCurrentDevice();
		if (device == null) {
			return;
		}

		final Language language = model.getLanguage();
		final List<CombinedTask.SubTask> subTasks = new ArrayList<>();

		boolean firmwareUpdated = !isRecentFirmwareOnStick(device);
		final List<Product> installProducts = model.getProductDatabase().getProducts().stream()
				.filter(p -> p.getState() == ProductState.DEVICE_UPDATE_AVAILABLE)
				.collect(Collectors.toList());
		final List<Product> downloadProducts = installProducts.stream()
				.filter(p -> p.getLocalState() != ProductState.LOCAL_INSTALLED)
				.collect(Collectors.toList());

		for (Product downloadProduct : downloadProducts) {
			subTasks.add(new CombinedTask.SubTask(new DownloadGameFileTask(model.getLanguage(), downloadProduct)));
		}
		for (Product installProduct : installProducts) {
			subTasks.add(new CombinedTask.SubTask(new InstallGameFileTask(device, installProduct)));
		}

		if (firmwareUpdated) {
			addInstallFirmwareSubTasks(subTasks, device, language);
		}
		if (subTasks.isEmpty()) {
			return;
		}
		final FindGameFilesTask findGameFilesTask = new FindGameFilesTask(device.getRootFile(), true);
		// Every product whose stick file has the same path as an invalid file found by the rescan
		// loses its stick file, and its local download is deleted from disk and forgotten. A popup
		// then lists the invalid files, and its OK button reopens product management.
		findGameFilesTask.setOnSucceeded(e -> {
			List<LocalGameFile> localGameFiles = findGameFilesTask.getValue();
			List<LocalGameFile> invalidGameFiles = localGameFiles.stream().filter(lgf -> lgf.isInvalid()).collect(Collectors.toList());
			if (invalidGameFiles.size() > 0) {
				for (Product product : model.getProductDatabase().getProducts()) {
					LocalGameFile tgf = product.getTiptoiGameFile();
					if (tgf != null) {
						for (LocalGameFile ilgf : invalidGameFiles) {
							if (tgf.getLocalPath().equals(ilgf.getLocalPath())) {
								product.setTiptoiGameFile(null);
								if (product.getLocalGameFile() != null) {
									File file = new File(product.getLocalGameFile().getLocalPath());
									if (file.exists()) {
										file.delete();
									}
									product.setLocalGameFile(null);
								}
							}
						}
					}
				}
				final InvalidGamesPopup invalidGamesPopup = controller.showPopup(InvalidGamesPopup.class);
				invalidGamesPopup.initText(invalidGameFiles);
				invalidGamesPopup.onOK = e2 -> {
					controller.hidePopup(invalidGamesPopup);
					onProductManagement(null);
				};
			}
		});
		// Added after the empty check, so the rescan alone never starts a task. It runs last,
		// after all installs.
		subTasks.add(new CombinedTask.SubTask(findGameFilesTask, 0.5));

		final ProgressPopup progressPopup = controller.showPopup(ProgressPopup.class);
		progressPopup.initPopupValues(resources.getString("Popup.Loading.File.Tiptoi.Headline"), "", "");
		progressPopup.showCancelButton();

		final CombinedTask task = new CombinedTask(subTasks);
		progressPopup.onCancel = e -> {
			controller.hidePopup(progressPopup);
			task.cancel();
		};
		task.progressProperty().addListener(e -> progressPopup.setProgress(task.getProgress()));
		task.exceptionProperty().addListener((observable, oldValue, newValue) -> {
			if (!task.isCancelled()) {
				controller.hidePopup(progressPopup);
				final WarningPopup warningPopup = controller.showPopup(WarningPopup.class);
				warningPopup.initPopupValues(resources.getString("Popup.LoadingError.File.Tiptoi.Headline"), "", resources.getString("Popup.LoadingError.File.NetworkTiptoi.Remaining"));
				warningPopup.hideCancelBtn();
				warningPopup.onOK = e -> controller.hidePopup(warningPopup);
			}
		});
		task.valueProperty().addListener(o -> {
			controller.hidePopup(progressPopup);
			model.setCurrentDeviceUpdates(0);
			if (firmwareUpdated) {
				onFirmwareInstalled();
			}
		});
		new DaemonThread(task).start();
	}

	private Point2D getApplicationPosition() {
		return new Point2D(primaryStage.getX(), primaryStage.getY());
	}

	private void setApplicationPosition(final Point2D pos) {
		primaryStage.setX(pos.getX());
		primaryStage.setY(pos.getY());
	}

	/**
	 * Example: window at (100,50) and press at (300,60) give a delta of (-200,-10). Moving the
	 * mouse to (350,80) then places the window at (150,70).
	 */
	private void onDragApplicationStarted(final MouseEvent event) {
		dragDelta = getApplicationPosition().subtract(event.getScreenX(), event.getScreenY());
		primaryStage.getScene().setCursor(Cursor.MOVE);
	}

	private void onDragApplicationMoving(final MouseEvent event) {
		setApplicationPosition(dragDelta.add(event.getScreenX(), event.getScreenY()));
	}

	private void onDragApplicationStopped(final MouseEvent event) {
		primaryStage.getScene().setCursor(Cursor.HAND);
	}

	/**
	 * The cursor changes only while no button is held, so entering or leaving the area during a
	 * drag keeps the move cursor.
	 */
	private void onDragAreaEntered(final MouseEvent event) {
		if (!event.isPrimaryButtonDown()) {
			primaryStage.getScene().setCursor(Cursor.HAND);
		}
	}

	private void onDragAreaExited(final MouseEvent event) {
		if (!event.isPrimaryButtonDown()) {
			primaryStage.getScene().setCursor(Cursor.DEFAULT);
		}
	}

	/**
	 * Both rendering properties are set before launch, so the JavaFX toolkit reads them when it
	 * starts.
	 */
	public static void main(String[] args) {
		System.setProperty("prism.lcdtext", "false");
		System.setProperty("prism.text", "t2k");
		launch(args);
	}
}
