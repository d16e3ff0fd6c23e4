/*
 * Turns off Spotlight indexing for a tiptoi device's volume on macOS. It does this by running
 * mdutil -i off on the device root path through Commons Exec and logging the exit code.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;

import java.text.MessageFormat;

import javafx.concurrent.Task;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.Executor;
import org.apache.logging.log4j.Logger;

public class DisableSpotlightTask extends Task<Boolean> {

	private final Logger log = new LazyInstanceLogger(DisableSpotlightTask.class);
	private final TiptoiDevice device;

	public DisableSpotlightTask(TiptoiDevice device) {
		this.device = device;
	}

	@Override
	protected Boolean call() throws Exception {
		// On any other system the task fails with IllegalStateException before a process starts.
		if (!OSAbstractionLayer.getInstance().isOSX())
			throw new IllegalStateException("OS not supported for disabling spotlight");
		CommandLine cmdLine = new CommandLine("/usr/bin/mdutil");
		cmdLine.addArgument("-i");
		cmdLine.addArgument("off");
		cmdLine.addArgument(device.getRootFile().getAbsolutePath());
		Executor executor = new DefaultExecutor();
		// Passing null turns off exit-code checking, so a nonzero mdutil exit does not throw. The
		// code is only logged, and the task returns true either way.
		executor.setExitValues(null);
		int exitValue = executor.execute(cmdLine);
		log.info(MessageFormat.format("Disabling spotlight for tiptoi device {0} exited with {1}", device.getRootFile()
																			.getAbsolutePath(), exitValue));
		return true;
	}
}
