package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.ApplicationModel;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;

import java.util.List;
import java.util.concurrent.Future;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.apache.logging.log4j.Logger;

/**
 * Task for downloading user audio licenses via the TiptoiShopAPIClient
 */
public class DownloadAudioLicensesTask extends Task<List<TiptoiAudioContentLicenseType>> {

	private final Logger log = new LazyInstanceLogger(DownloadAudioLicensesTask.class);

	/**
	 * TiptoiShopAPIClient instance
	 */
	private TiptoiShopAPIClient shopAPIClient;

	/**
	 * ApplicationModel instance to set downloads to
	 */
	private final ApplicationModel model;

	/**
	 * Constructor of the DownloadAudioLicensesTask class
	 * @param shopAPIClient A valid TiptoiShopAPIClient to use for audio licenses downloading
	 * @param model ApplicationModel instance to save downloads to
	 */
	public DownloadAudioLicensesTask(TiptoiShopAPIClient shopAPIClient, ApplicationModel model) {
		this.shopAPIClient = shopAPIClient;
		this.model = model;
	}

	@Override
	protected List<TiptoiAudioContentLicenseType> call() throws Exception {

		// Set progress and completion handler
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		totalProgress.setProgressEventHandler(event -> updateProgress(event.getProgress(),1));
		totalProgress.setCompleteEventHandler(event -> updateProgress(1,1));

		// Check for logged in user
		if(model.getCurrentUser() == null)
			return null;

		// Get the user id from the current logged in user that is saved in the ApplicationModel
		long userId = model.getCurrentUser().getId();
		// Get list of licenses. This method blocks until the license have been downloaded so it should always be called from a worker thread.
		try {
			Future<List<TiptoiAudioContentLicenseType>> future = shopAPIClient.getAudioContentLicenses(userId);
			ObservableList<TiptoiAudioContentLicenseType> observableList = FXCollections.observableArrayList(future.get());
			// Update the ApplicationModel with list of licenses.
			model.licensesProperty().setValue(observableList);
		} catch (Exception e) {
			log.warn("Could not download licenses for user: {}", userId);
			throw e;
		}

		log.debug("Downloading licenses for user: " + userId);

		// Return list of licenses from ApplicationModel
		return model.licensesProperty().getValue();
	}

}
