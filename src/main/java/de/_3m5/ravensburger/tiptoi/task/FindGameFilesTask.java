package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.GameFileReader;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;

import java.io.File;
import java.util.List;

import javafx.concurrent.Task;

/**
 * Task for finding all game files in the given base directory. Optional deletion of invalid game files
 * if the deleteInvalid constructor parameter is set to true.
 */
public class FindGameFilesTask extends Task<List<LocalGameFile>> {

	/**
	 * Base directory to search game files in
	 */
	private final File baseDir;
	/**
	 * If set to true this parameter will delete invalid game files found in the search
	 */
	private final boolean deleteInvalid;

	/**
	 * Constructor of the FindGameFilesTask class
	 * @param baseDir Base directory to search game files in
	 */
	public FindGameFilesTask(File baseDir) {
		this(baseDir, false);
	}


	/**
	 * Constructor of the FindGameFilesTask class
	 * @param baseDir Base directory to search game files in
	 * @param deleteInvalid If set to true this parameter will delete invalid game files found in the search
	 */
	public FindGameFilesTask(File baseDir, boolean deleteInvalid) {
		this.baseDir = baseDir;
		this.deleteInvalid = deleteInvalid;
	}

	/*
	 * (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected List<LocalGameFile> call() throws Exception {
		GameFileReader gfr = new GameFileReader();
		gfr.setProgressEventHandler(pe -> updateProgress(pe.getProgress(),1));
		return gfr.findGameFiles(baseDir,deleteInvalid);
	}

}
