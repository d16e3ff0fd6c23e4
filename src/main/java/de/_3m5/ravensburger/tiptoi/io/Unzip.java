package de._3m5.ravensburger.tiptoi.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Extracts zip files.
 */
public class Unzip {

	/**
	 * Extracts all entries of a zip file into a directory, which is created if needed.
	 * 
	 * @param zipFile
	 *            path of the zip file
	 * @param targetDir
	 *            path of the target directory
	 * @throws IOException
	 *             if the zip file can not be read, an entry points outside the target directory or a file can not be
	 *             written
	 */
	public void doUnzip(String zipFile, String targetDir) throws IOException {
		File target = new File(targetDir).getCanonicalFile();
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException("Could not create directory " + target);
		}

		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(target, entry.getName()).getCanonicalFile();
				if (!file.toPath().startsWith(target.toPath())) {
					throw new IOException("Zip entry " + entry.getName() + " is outside of " + target);
				}
				if (entry.isDirectory()) {
					if (!file.isDirectory() && !file.mkdirs()) {
						throw new IOException("Could not create directory " + file);
					}
					continue;
				}
				File parent = file.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("Could not create directory " + parent);
				}
				try (InputStream is = zip.getInputStream(entry); OutputStream os = new FileOutputStream(file)) {
					IOUtils.copy(is, os);
				}
			}
		}
	}
}
