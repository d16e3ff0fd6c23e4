package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.ProductDatabaseReader;
import de._3m5.ravensburger.tiptoi.model.ApplicationConfiguration;
import de._3m5.ravensburger.tiptoi.model.ApplicationModel;
import de._3m5.ravensburger.tiptoi.model.db.ProductDatabase;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Task for initializing the application. The whole product database is downloaded in this task.
 */
public class InitializationTask extends Task<ApplicationModel> {

	/**
	 * Instance of the ApplicationModel class
	 */
	private final ApplicationModel model;
	/**
	 * Instance of the ApplicationConfiguration class
	 */
	private final ApplicationConfiguration config;

	/**
	 * Constructor of the InitializationTask class. 
	 * @param model Instance of the ApplicationModel class
	 * @param config Instance of the ApplicationConfiguration class
	 */
	public InitializationTask(ApplicationModel model, ApplicationConfiguration config) {
		this.model = model;
		this.config = config;
	}

	/*
	 * (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected ApplicationModel call() throws Exception {
		// Create new ProductDatabaseReader object and download the product database
		ProductDatabaseReader productDatabaseReader = new ProductDatabaseReader();
		productDatabaseReader.setProgressEventHandler(event->updateProgress(event.getProgress(),1));
		productDatabaseReader.setCompleteEventHandler(event->updateProgress(1,1));
		ProductDatabase db = productDatabaseReader.downloadProductDatabase(model.getLanguage(), config);
		// Save ProductDatabase to model
		Platform.runLater(() -> model.setProductDatabase(db));
		// Return model that now contains the downloaded product database
		return model;
	}
}
