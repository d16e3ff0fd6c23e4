package de._3m5.ravensburger.tiptoi.io.log;

import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Programmatic configuration of the Log4J2 logging system<br>
 * The log level depends on the debugging mode, and the log file name is created procedurally.
 *
 */
public class TiptoiLoggingConfiguration extends AbstractConfiguration {
	private final boolean	debugMode;

	/**
	 * Create the configuration.
	 * 
	 * @param debugMode
	 *            Wether debugging is enabled or not.<br>
	 *            Causes the log level to be either DEBUG or WARN.
	 */
	public TiptoiLoggingConfiguration(boolean debugMode) {
		super(ConfigurationSource.NULL_SOURCE);
		setName("Tiptoi");
		this.debugMode = debugMode;
	}

	/*
	 * Perform the creation of the programmatic config
	 * 
	 * @see org.apache.logging.log4j.core.config.AbstractConfiguration#doConfigure()
	 */
	@Override
	protected void doConfigure() {
		Level logLevel = this.debugMode ? Level.DEBUG : Level.WARN;

		LoggerConfig root = getRootLogger();

		root.setLevel(logLevel);

		// Set the layout, i.e. the pattern for the logs
		Layout<? extends Serializable> layout = PatternLayout.newBuilder().withPattern("%d{HH:mm:ss.SSS} %-5level %logger{36} - %msg%n")
				.withConfiguration(this).build();

		// get the current date formatted
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");

		// Logs should only go to console if we are debugging !
		if (this.debugMode) {
			// Create, start and register an appender and add it to the root logger
			ConsoleAppender consoleAppender = ConsoleAppender.createAppender(layout, null, null, "Console", null, null);
			consoleAppender.start();
			addAppender(consoleAppender);
			root.addAppender(consoleAppender, null, null);
		}

		// Write the logs also to disk
		// Create the target file name
		StringBuilder sb = new StringBuilder();
		sb.append(OSAbstractionLayer.getInstance().getPrivateAppDataPath()).append(File.separator);
		sb.append("log").append(File.separator);
		sb.append("applog_").append(df.format(new Date())).append(".log");
		String logFileName = sb.toString();
		// create its parent folderS
		File logFile = new File(logFileName);
		File parentFolder = logFile.getParentFile();
		createFolders(parentFolder, true);
		// Create, start and register a file appender and add it to the root logger
		FileAppender fileAppender = FileAppender.createAppender(logFileName, "false", null, "LogFile", "true", null, null, null, layout, null, "false", null, this);
		fileAppender.start();
		addAppender(fileAppender);
		root.addAppender(fileAppender, null, null);
	}

	/*
	 * Create folder path recursively
	 */
	private void createFolders(File target, boolean firstCall) {
		if (!target.isDirectory()) {
			File parent = target.getParentFile();
			if (parent != null) {
				createFolders(parent, true);
			}
			boolean result = target.mkdir();
			// If something other than a folder is in the way, delete it and retry once
			if (!result && firstCall) {
				if (target.exists()) {
					target.delete();
					createFolders(target, false);
				}
			}
		}
	}
}
