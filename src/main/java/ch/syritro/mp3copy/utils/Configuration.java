/*
 * Holds the program settings as one lazily created instance backed by a static Properties object
 * read from mp3copy.properties in the working directory. If that file cannot be opened, defaults
 * are written to it and then read back. Getters read from the shared properties. Setters change
 * only the in-memory values until savePropertiesFile writes them all to the file.
 */
package ch.syritro.mp3copy.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {
	private static Configuration config;
	public final static String PROPERTIES_NAME = "mp3copy.properties";
	public static final String PROPERTY_NAME_DESTINATION_FOLDER = "destination_folder";
	public static final String PROPERTY_NAME_FILE_EXTENSION = "file_extension";
	public static final String PROPERTY_NAME_MAX_FILES_PER_DIRECTORY = "max_file_per_folder";
	public static final String PROPERTY_NAME_SOURCE_FOLDER = "source_folder";
	public static final String PROPERTY_NAME_SAVE_ON_EXIT = "save_on_exit";
	public static final String PROPERTY_NAME_EMPTY_DIR = "empty_dir_before_copy";

	private static Properties props;

	/**
	 * Synchronized so that concurrent first calls create and load the instance once.
	 */
	public static synchronized Configuration getInstance()
			throws FileNotFoundException, IOException {
		if (config == null) {
			config = new Configuration();
			// loadProperties may set props itself when it writes defaults; this assignment
			// replaces that with the values read from the file.
			props = config.loadProperties();
		}
		return config;
	}

	private Configuration() {
		// intentionally empty
	}

	public String getDestination() {
		return props.getProperty(PROPERTY_NAME_DESTINATION_FOLDER);
	}

	public String getFileExtension() {
		return props.getProperty(PROPERTY_NAME_FILE_EXTENSION);
	}

	public int getMaxFileNumber() {
		// Integer.parseInt throws NumberFormatException when the value is missing or is not a
		// whole number.
		return Integer.parseInt(props
				.getProperty(PROPERTY_NAME_MAX_FILES_PER_DIRECTORY));
	}

	public String getSource() {
		return props.getProperty(PROPERTY_NAME_SOURCE_FOLDER);
	}

	public Boolean getSaveOnExit() {
		// Boolean.valueOf gives true only for "true" in any letter case; a missing value gives
		// false.
		return Boolean.valueOf(props
				.getProperty(PROPERTY_NAME_SAVE_ON_EXIT));
	}

	private Properties loadProperties() throws FileNotFoundException,
			IOException {
		InputStream is = null;
		try {
			is = new FileInputStream(PROPERTIES_NAME);
		} catch (FileNotFoundException e) {
			// Writes the defaults before opening the file again, so the second open finds it.
			createDefaultPropertiesFile();
			is = new FileInputStream(PROPERTIES_NAME);
		}
		Properties props = new Properties();
		props.load(is);
		return props;
	}

	private void createDefaultPropertiesFile() throws FileNotFoundException,
			IOException {
		// The defaults go into the static props because savePropertiesFile writes that field.
		props = new Properties();
		props.setProperty(PROPERTY_NAME_DESTINATION_FOLDER, "c:\\");
		props.setProperty(PROPERTY_NAME_FILE_EXTENSION, "mp3");
		props.setProperty(PROPERTY_NAME_MAX_FILES_PER_DIRECTORY, "100");
		props.setProperty(PROPERTY_NAME_SAVE_ON_EXIT, "true");
		props.setProperty(PROPERTY_NAME_SOURCE_FOLDER, "c:\\music\\");
		props.setProperty(PROPERTY_NAME_EMPTY_DIR, "true");
		savePropertiesFile();
	}

	public void setDestination(String text) {
		props.setProperty(PROPERTY_NAME_DESTINATION_FOLDER, text);
	}

	public void savePropertiesFile() throws FileNotFoundException, IOException {
		// Stores every property and overwrites the existing file.
		props.store(new FileOutputStream(PROPERTIES_NAME), null);
	}

	public void setSource(String text) {
		props.setProperty(PROPERTY_NAME_SOURCE_FOLDER, text);
	}

	public void setMaxFileNumber(String text) {
		props.setProperty(PROPERTY_NAME_MAX_FILES_PER_DIRECTORY, text);
	}

	public void setFileExtensions(String text) {
		props.setProperty(PROPERTY_NAME_FILE_EXTENSION, text);
	}

	public void setSaveSettings(Boolean selection) {
		props.setProperty(PROPERTY_NAME_SAVE_ON_EXIT, selection.toString());
	}

	public boolean getEmptyDir() {
		return Boolean.valueOf(props.getProperty(PROPERTY_NAME_EMPTY_DIR));
	}

	public void setEmptyDir(Boolean selection) {
		props.setProperty(PROPERTY_NAME_EMPTY_DIR, selection.toString());
	}

}
