package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.AudioFileReader;
import de._3m5.ravensburger.tiptoi.model.ApplicationModel;
import de._3m5.ravensburger.tiptoi.model.LocalAudioFile;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;

import java.io.File;
import java.util.List;

import javafx.concurrent.Task;

/**
 * Task for finding all audio files in the given base directory and matching them to the audios of the product database.
 */
public class FindAudioFilesTask extends Task<List<LocalAudioFile>> {

	/**
	 * Directory to search in
	 */
	private final File baseDir;
	/**
	 * ApplicationModel instance to save local audio file versions to
	 */
	private final ApplicationModel model;

	/**
	 * Constructor of the FindAudioFilesTask class
	 * @param baseDir Directory to search in
	 * @param model ApplicationModel instance to save local audio file versions to
	 */
	public FindAudioFilesTask(File baseDir, ApplicationModel model) {
		this.baseDir = baseDir;
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected List<LocalAudioFile> call() throws Exception {
		// Create new instance of AudioFileReader class
		AudioFileReader afr = new AudioFileReader();
		// Update progress in view
		afr.setProgressEventHandler(event->updateProgress(event.getProgress(),1));
		// Find audio files in baseDir directory
		List<LocalAudioFile> localAudioFiles = afr.findAudioFiles(baseDir);
		// Iterate over all found local audio files
		for(LocalAudioFile audioFile : localAudioFiles){
			File localFile = new File(audioFile.getPath());
			// Iterate over all audios stored in the product database
			for(AudioProduct audioProduct : model.getProductDatabase().getAudios()) {
				if(localFile.isDirectory()) {
					// A matching directory always replaces a previously assigned local audio file
					if(localFile.getName().equalsIgnoreCase(audioProduct.getName())) {
						audioProduct.setLocalAudioFile(audioFile);
					}
				} else {
					String audioName = audioProduct.getName().replace(" ","_")+".rav";
					if(localFile.isFile() && localFile.getName().equalsIgnoreCase(audioName) && audioProduct.getLocalAudioFile() == null)
						audioProduct.setLocalAudioFile(audioFile);
				}
			}
		}
		// Return list of found local audio files
		return localAudioFiles;
	}

}
