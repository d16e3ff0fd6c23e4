/*
 * Fetches the file instances stored on the current pen from the shop API and attaches each one to
 * every audio product whose audio file name it matches. The call blocks on the returned future, so
 * it has to run on a worker thread. Any failure is logged with the pen serial number and rethrown,
 * which fails the task.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.TiptoiShopAPIClient;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.ApplicationModel;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import javafx.concurrent.Task;

import org.apache.logging.log4j.Logger;

/**
 * Task for downloading all pen file instances from a given pen.
 */
public class DownloadPenFileInstancesTask extends Task<List<TiptoiPenFileInstanceType>> {

	private final Logger log = new LazyInstanceLogger(DownloadPenFileInstancesTask.class);
	
	private final TiptoiShopAPIClient shopAPIClient;
	private final ApplicationModel model;
	
	public DownloadPenFileInstancesTask(TiptoiShopAPIClient shopAPIClient, ApplicationModel model) {
		this.shopAPIClient = shopAPIClient;
		this.model = model;
	}

	@Override
	protected List<TiptoiPenFileInstanceType> call() throws Exception {

		// This runs before the try block, so a missing current device fails the task without the
		// warning below.
		String penSerialNumber = model.getCurrentDevice().getSerialNumber();
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		totalProgress.setProgressEventHandler(event -> updateProgress(event.getProgress(),1));
		totalProgress.setCompleteEventHandler(event -> updateProgress(1,1));
		
		List<TiptoiPenFileInstanceType> fileInstances = null;
		try {
			Future<List<TiptoiPenFileInstanceType>> future = shopAPIClient.getTiptoiPenFileInstances(penSerialNumber);
			// Blocks until the list arrives; a failed request surfaces here as an exception and
			// goes to the catch block.
			fileInstances = future.get();
			for(TiptoiPenFileInstanceType fileInstance : fileInstances) {
				for (AudioProduct audioProduct : model.getProductDatabase().getAudios()) {
					// Normalises the pen file name, for example "Bear Book.rav" becomes
					// "Bear_Book".
					String penFileName = fileInstance.getFilename().replace(".rav","");
					penFileName = penFileName.replace(" ","_");
					String downloadPath = audioProduct.getAudioFile().getPath();
					File downloadFile =  new File(downloadPath);
					// If the pen has the rav file to a product we store the pen file instance to the pens instance list of the product
					String foreignKey = downloadFile.getName().replace(".rav","");
					// The product's key is its audio file name without extension, for example
					// ".../Bear_Book.zip" gives "Bear_Book".
					foreignKey = foreignKey.replace(".zip","");
					// This is a substring match, so "Bear_Book_2" also matches "Bear_Book", and
					// one instance can be attached to several products.
					if(penFileName.contains(foreignKey)) {
						// Add pen file instance to products tiptoi file instance types to match filename and pen
						if(!checkPenFileExistance(audioProduct.getTiptoiPenFileInstanceTypes(), fileInstance))
							audioProduct.addTiptoiPenFileInstanceType(fileInstance);
					}
				}
			}
		} catch (Exception e) {
			log.warn("Could not download pen file instances for pen: {}", penSerialNumber);
			throw e;
		}

		log.debug("Downloading pen file instances for pen: " + penSerialNumber);

		// Returns every instance from the pen, including those that matched no product.
		return fileInstances;
	}

	/**
	 * Compares file names exactly, so running the task again does not attach the same instance to
	 * a product twice.
	 */
	public boolean checkPenFileExistance(List<TiptoiPenFileInstanceType> fileInstanceTypes, TiptoiPenFileInstanceType fileInstance) {
		boolean exists = false;
		for(TiptoiPenFileInstanceType el : fileInstanceTypes)
			if(el.getFilename().equals(fileInstance.getFilename())) {
				exists = true;
				break;
			}
		return exists;
	}

}
