/*
 * Lists everything below a folder recursively; files are always included, and folders only when
 * countFolders is set.
 */
package ch.syritro.mp3copy.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHandler {

	private static void addFileOrFolder(List<File> files, File file,
			boolean countFolders) {
		if (file.isDirectory() && file.listFiles() != null) {
			for (File subfile : file.listFiles()) {
				addFileOrFolder(files, subfile, countFolders);
			}
		}
		// This check runs after the recursion, so a folder comes after everything inside it.
		if (!file.isDirectory()) {
			files.add(file);
		} else if (countFolders && file.isDirectory()) {
			files.add(file);
		}
	}

	public static List<File> scanFolder(File file, boolean countFolders) {
		List<File> files = new ArrayList<File>();
		// The root itself is never added, only what lies below it.
		for (File subfile : file.listFiles()) {
			addFileOrFolder(files, subfile, countFolders);
		}
		return files;
	}
}
