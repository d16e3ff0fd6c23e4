/*
 * Downloads an update installer for the running OS and starts it. call picks the Windows or macOS
 * URL from the SoftwareVersion, or throws IllegalStateException before any download on other
 * systems. The file is saved to the desktop under a name built from the version, with download
 * progress forwarded to the task, and a partial file is deleted on failure. On Windows the file is
 * opened through cmd start. On macOS the disk image is attached with hdiutil, the mount point is
 * read from its output, and the first .app holding an executable stub is started; the task then
 * waits 20 seconds before returning true.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.HttpDownloadClient;
import de._3m5.ravensburger.tiptoi.io.OSAbstractionLayer;
import de._3m5.ravensburger.tiptoi.io.ProgressFuture;
import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.db.SoftwareVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.concurrent.Task;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteResultHandler;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.logging.log4j.Logger;

public class InstallSoftwareUpdateTask extends Task<Boolean> {

	private final Logger log = new LazyInstanceLogger(InstallSoftwareUpdateTask.class);

	private final SoftwareVersion update;

	/**
	 * Matches an hdiutil output line that ends in a mount path; group 1 keeps the part from
	 * /Volumes/ on, so a line ending in /Volumes/Update 1 yields /Volumes/Update 1. Volume names
	 * with characters other than letters, digits and spaces do not match.
	 */
	private static final Pattern OSX_VOLUMES_PATTERN = Pattern.compile(".*(/Volumes/[a-zA-Z0-9 ]+)");
	/**
	 * Path of the launcher relative to the .app bundle folder, built with the platform separator.
	 */
	private static final String OSX_INSTALLER = "Contents"+File.separator+"MacOS"+File.separator+"JavaApplicationStub";

	public InstallSoftwareUpdateTask(SoftwareVersion update) {
		this.update = update;
	}

	@Override
	protected Boolean call() throws Exception {

		OSAbstractionLayer osAbstraction = OSAbstractionLayer.getInstance();
		String updateUrl;
		if (osAbstraction.isWindows()) {
			updateUrl = update.getUrlWindows();
		} else if (osAbstraction.isOSX()) {
			updateUrl = update.getUrlOSX();
		} else {
			throw new IllegalStateException("OS not supported for updates");
		}

		// The extension is taken from the URL, so version 1.2 with a URL ending in .dmg gives
		// tiptoi_1.2.dmg on the desktop.
		File tempFile = new File(osAbstraction.getDesktopPath(), "tiptoi_" + update.getVersion() + "." + FilenameUtils.getExtension(updateUrl));

		try {
			HttpDownloadClient client = new HttpDownloadClient();
			try {
				ProgressFuture<HttpResponse> future = client.downloadFile(updateUrl, tempFile);
				future.setProgressEventHandler((event) -> {
					updateProgress(event.getProgress(), 1.0);
				});

				future.setCompleteEventHandler((event) -> {
					updateProgress(1, 1);
				});
				// Blocks until the download ends and rethrows its failure, which the catch below
				// handles.
				future.get();
			} finally {
				IOUtils.closeQuietly(client);
			}
		} catch (Exception e) {
			// Removes the incomplete download before rethrowing so no partial installer stays on
			// the desktop; if deletion fails, this is only logged.
			if (!tempFile.delete()) {
				log.warn("Could not delete invalid update file {}", tempFile);
			}
			throw e;
		}

		// now run update...
		if (osAbstraction.isWindows()) {
			//Calling the downloaded file directly from command line seems to work.
			CommandLine cmdLine = new CommandLine("cmd.exe");
			cmdLine.addArgument("/c");
			cmdLine.addArgument("start");
			cmdLine.addArgument("\"\"", false); // empty window title: start takes the first quoted argument as its title
			cmdLine.addArgument(tempFile.getAbsolutePath());

			Executor executor = new DefaultExecutor();
			executor.setExitValues(null); // no error code is valid
			// This execute overload returns at once, so call goes on to return true without
			// waiting for the installer; the outcome is only logged by the handler.
			executor.execute(cmdLine, new ExecuteResultHandler() {
				@Override
				public void onProcessFailed(ExecuteException e) {
					log.warn("Update installation process failed", e);
				}

				@Override
				public void onProcessComplete(int exitValue) {
					log.info("Update installation process exited with " + exitValue);
				}
			});

		} else if (osAbstraction.isOSX()) {
			PipedInputStream responseStream = new PipedInputStream();
			BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));

			String mountPoint = null;
			try {

				CommandLine cmdLine = new CommandLine("/usr/bin/hdiutil");
				cmdLine.addArgument("attach");
				cmdLine.addArgument(tempFile.getAbsolutePath());
				String s;

				Executor executor = new DefaultExecutor();
				executor.setExitValues(null); // no error code is valid
				// hdiutil's output is pumped into the pipe that responseReader reads below.
				executor.setStreamHandler(new PumpStreamHandler(new PipedOutputStream(responseStream)));

				//wait for output
				executor.execute(cmdLine);

				// Stops at the first line with a /Volumes path; if no line matches, mountPoint
				// stays null and no installer is run.
				while ((s = responseReader.readLine()) != null) {
					Matcher matcher = OSX_VOLUMES_PATTERN.matcher(s);
					if (matcher.matches()) {
						mountPoint = matcher.group(1);
						break;
					}
				}
			} finally {
				// Closes the reader and the pipe's input end on every path, including when attach
				// or reading throws.
				IOUtils.closeQuietly(responseReader);
				IOUtils.closeQuietly(responseStream);
			}
			File installer = null;
			log.info("Mounted update image to {}", mountPoint);
			if (mountPoint != null) {
				// we expect the installer at {mountPoint}/{name}.app/Contents/MacOS/JavaApplicationStub
				// if there are multiple, we assume the first as truth
				File volume = new File(mountPoint);
				// Keeps only names with an .app extension that are directories and contain the
				// launcher as an executable regular file.
				String[] appNames = volume.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// we check that if it has a ".app" extension that
						// the subdirectory { ".app/Contents/MacOS" } exists
						// and contains an executable file
						if ("app".equals(FilenameUtils.getExtension(name))) {
							File appDir = new File(dir, name);
							if (appDir.isDirectory()) {
								File installer = new File(appDir, OSX_INSTALLER);
								return installer.canExecute() && installer.isFile();
							}
						}
						return false;
					}
				});

				// we are accessing the first file, if there's one
				if (appNames != null && appNames.length > 0) {
					// Takes whatever entry File.list returns first, because its order is not
					// defined.
					installer = new File(volume, appNames[0] + File.separator + OSX_INSTALLER);
				}
			}
			log.info("Found installer in {}", installer);
			// If no installer was found, nothing is launched and the task still returns true.
			if (installer != null) {
				CommandLine cmdLine = new CommandLine(installer.getAbsolutePath());

				log.debug("Running installer: {}", cmdLine);

				Executor executor = new DefaultExecutor();
				executor.setExitValues(null); // no error code is valid
				// Starts the installer asynchronously; the 20-second sleep that follows keeps the
				// task running for that time before it returns true.
				executor.execute(cmdLine, new ExecuteResultHandler() {
					@Override
					public void onProcessFailed(ExecuteException e) {
						log.warn("Update installation process failed", e);
					}

					@Override
					public void onProcessComplete(int exitValue) {
						log.info("Update installation process exited with " + exitValue);
					}
				});
				//Sleep 20000 ms or 20 seconds
				Thread.sleep(20000L);
			}
		} else {
			throw new IllegalStateException("OS not supported for updates");
		}

		return true;
	}
}
