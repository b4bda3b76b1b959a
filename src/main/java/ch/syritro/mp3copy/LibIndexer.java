/*
 * Builds an index of the files under a root folder whose names end in one of a list of extensions,
 * keyed 0, 1, 2 and onward in the order they are found. run first counts every file below the root
 * with FileHandler.scanFolder to get a total for progress. It then walks the tree through
 * testFile, sending INDEXER_UPDATE when the integer percentage rises and INDEXER_END with the
 * elapsed time. getMap returns the same map that run fills, and setRunnable(false) stops further
 * descent.
 */
package ch.syritro.mp3copy;

import ch.syritro.mp3copy.utils.FileHandler;
import ch.syritro.mp3copy.utils.Message;
import ch.syritro.mp3copy.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class LibIndexer extends Observable implements Runnable {
	private File rootFolder;
	private String[] fileExtensions;
	private int counter = 0;
	/**
	 * Keys come from counter, so they run from 0 without gaps, which the random ordering in
	 * CopyJob relies on.
	 */
	private Map<Integer, File> map = new HashMap<Integer, File>();
	private Logger log = Logger.getLogger(LibIndexer.class);
	private boolean runnable;
	private int lastState;
	private int sourceFileCount;

	public LibIndexer(File rootFolder, String fileExtensions) {
		this.rootFolder = rootFolder;
		this.createFileExtensions(fileExtensions);
		runnable = true;
	}

	private void createFileExtensions(String fileExtensionList) {
		// Splits on semicolons, so "mp3;ogg" gives {"mp3", "ogg"}; StringTokenizer drops empty
		// tokens.
		StringTokenizer tokenizer = new StringTokenizer(fileExtensionList, ";");
		fileExtensions = new String[tokenizer.countTokens()];
		int count = 0;
		while (tokenizer.hasMoreElements()) {
			this.fileExtensions[count] = tokenizer.nextToken();
			count++;
		}
	}

	private void testFile(File file) {
		int state = getStatus();
		if (lastState < state) {
			setChanged();
			notifyObservers(new Message(Message.MESSAGE_TYPE_INDEXER_UPDATE,
					state));
			lastState = state;
		}
		if (runnable) {
			if (file.isFile() && matches(file)) {
				// A matching file is stored under the current counter, which then increases, so
				// the next match gets the next key.
				map.put(counter++, file);
				return;
			} else if (file.isDirectory() && file.listFiles() != null
					&& file.listFiles().length > 0) {
				for (File sub : file.listFiles()) {
					testFile(sub);
				}
			} else {
				log.debug("folder or file " + file
						+ " not indexed");
			}
		}
	}

	private int getStatus() {
		log.debug("counter " + counter + " sourceFilecount "
				+ sourceFileCount);
		// counter counts only matched files while sourceFileCount counts all files, so 50 matches
		// among 200 files reports 25, and 100 is reached only if every file matches.
		int status = (int) ((counter / (double) sourceFileCount) * 100);
		log.debug("indexer status " + status);
		return status;
	}

	private boolean matches(File file) {
		boolean match = false;
		for (String fileExtension : fileExtensions) {
			// endsWith is case-sensitive, so "song.MP3" does not match "mp3".
			if (file.getName().endsWith("." + fileExtension)) {
				match = true;
			}
		}
		return match;
	}

	public void run() {
		log.info("start indexing source folder");
		log.debug("scanning for file count start");
		// Folders are not counted, so the total covers files only.
		sourceFileCount = FileHandler.scanFolder(rootFolder, false).size();
		log.debug("scanning file count end found " + sourceFileCount
				+ " files");
		Date start = new Date();
		testFile(rootFolder);
		setChanged();
		notifyObservers(new Message(Message.MESSAGE_TYPE_INDEXER_END, Utils
				.calculateDuration(start)));
		log.info("end indexing source folder after "
				+ Utils.calculateDuration(start));
	}

	public Map<Integer, File> getMap() {
		return map;
	}

	public void setRunnable(boolean runnable) {
		this.runnable = runnable;
	}

	public boolean isRunnable() {
		return runnable;
	}
}
