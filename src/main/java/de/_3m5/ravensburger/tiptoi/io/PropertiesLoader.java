package de._3m5.ravensburger.tiptoi.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the properties file beside a class.<br>
 * Used before the logging system is initialized, so this class must not log.
 */
public class PropertiesLoader {

	private PropertiesLoader() {
	}

	/**
	 * Loads &lt;SimpleName&gt;.properties from the package of the given class.
	 * 
	 * @param clazz
	 *            the class
	 * @return the properties, empty if the file is missing or unreadable, never null
	 */
	public static Properties loadPropertiesForClass(Class<?> clazz) {
		Properties properties = new Properties();
		try (InputStream is = clazz.getResourceAsStream(clazz.getSimpleName() + ".properties")) {
			if (is != null) {
				properties.load(is);
			}
		} catch (IOException | IllegalArgumentException e) {
			System.err.println("Could not read properties of " + clazz.getName() + ": " + e);
		}
		return properties;
	}
}
