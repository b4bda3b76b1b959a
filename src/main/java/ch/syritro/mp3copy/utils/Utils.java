/*
 * Static helpers that format elapsed times and folder numbers and check user input, rejecting bad
 * input with an InputValidationException.
 */
package ch.syritro.mp3copy.utils;

import ch.syritro.mp3copy.gui.InputValidationException;

import java.io.File;
import java.util.Date;

public class Utils {

	/**
	 * Formats the time elapsed since start: 850 ms gives "850 ms", 1500 gives "1.5 sec", and
	 * 125500 gives "2 min 5.5 sec".
	 */
	public static String calculateDuration(Date start) {
		Date end = new Date();
		long duration = end.getTime() - start.getTime();

		if (duration < 1000) {
			return duration + " ms";
		} else if (duration < 60000) {
			return (duration / 1000.00) + " sec";
		} else if (duration == 60000) {
			return "1 min";
		} else {
			return (duration / 60000) + " min "
					+ (((duration - (duration / 60000) * 60000)) / 1000.00)
					+ " sec";
		}
	}

	/**
	 * Pads single digits with one zero: 7 gives "07", while 12 gives "12".
	 */
	public static String padLeft(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}

	public static int validateNumberInput(String text)
			throws InputValidationException {

		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new InputValidationException(text
					+ " is not a valid integer", e);
		}

	}

	public static String checkIsValidFileList(String text)
			throws InputValidationException {
		// Returns the text unchanged when the whole string matches the pattern, and throws
		// otherwise.
		if (text.matches("[[[A-Za-z0-9]{1,3}][;]?]*")) {
			return text;
		} else {
			throw new InputValidationException(text
					+ " is not a valid file inclusion list");
		}
	}

	public static File checkIsValidTargetDir(String targetDir)
			throws InputValidationException {
		File file = new File(targetDir);
		// The target must exist, be a directory and be writable.
		if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
			throw new InputValidationException(targetDir
					+ " is not an accessible directory");
		} else {
			return new File(targetDir);
		}
	}

	public static File checkIsValidSourceDir(String sourceDir)
			throws InputValidationException {
		File file = new File(sourceDir);
		// The source must exist, be a directory and be readable; write access is not checked.
		if (!file.exists() || !file.isDirectory() || !file.canRead()) {
			throw new InputValidationException(sourceDir
					+ " is not a valid source directory");
		} else {
			return new File(sourceDir);
		}
	}

}
