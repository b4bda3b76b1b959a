/*
 * Deletes every file and folder below a destination folder but keeps the folder itself. It sends
 * CLEANER_UPDATE when the integer percentage rises, and CLEANER_END with the elapsed time unless
 * it was stopped. FileHandler.scanFolder, with folders counted, lists each folder after its
 * contents, so each folder is already empty when its turn comes. runnable is false when run
 * returns.
 */
package ch.syritro.mp3copy;

import ch.syritro.mp3copy.utils.FileHandler;
import ch.syritro.mp3copy.utils.Message;
import ch.syritro.mp3copy.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.apache.log4j.Logger;

public class TargetCleaner extends Observable implements Runnable {
	private List<File> files;
	private File dest;
	private boolean runnable;
	private double fileCountAtStart;
	private double currentFile;
	private Logger log = Logger.getLogger(TargetCleaner.class);
	private int currentStatus;

	public TargetCleaner(File dest) {
		runnable = true;
		this.dest = dest;
	}

	@Override
	public void run() {
		files = FileHandler.scanFolder(dest, true);
		fileCountAtStart = files.size();
		log.debug("the directory contains " + fileCountAtStart + " files or folders");
		Date start = new Date();
		log.debug("start deleting files " + files.size() + " files to delete");
		for (File file : files) {
			if (runnable) {
				file.delete();
				// Progress is the index of the entry just deleted, so with 100 entries the last
				// one gives 99.
				currentFile = files.indexOf(file);
				int status = getStatus();
				if (currentStatus < status) {
					setChanged();
					notifyObservers(new Message(
							Message.MESSAGE_TYPE_CLEANER_UPDATE, status));
					currentStatus = status;
				}
			}
		}
		log.debug("delete finished");
		if (runnable) {
			setChanged();
			notifyObservers(new Message(Message.MESSAGE_TYPE_CLEANER_END, Utils
					.calculateDuration(start)));
		}
		this.runnable = false;
	}

	public void setRunnable(boolean runnable) {
		this.runnable = runnable;
	}

	private int getStatus() {
		log.debug("calculating status current file " + currentFile
				+ " total files " + fileCountAtStart);
		return (int) ((currentFile / fileCountAtStart) * 100);
	}

}
