/*
 * Copies the indexed source files into numbered subfolders of a destination in random order, and
 * reports progress to observers as Message objects. run polls once a second until other threads
 * have set both the indexer and cleaner flags, then calls copyRandomFiles once and clears
 * runnable. copyRandomFiles first draws a random order of the map keys 0 to size-1. It then copies
 * the files in that order through copyFile, which fills one folder up to maxFileNumber files
 * before moving to the next. Calling setRunnable(false) from another thread stops the waiting, the
 * ordering and the copying loops.
 */
package ch.syritro.mp3copy;

import ch.syritro.mp3copy.utils.Message;
import ch.syritro.mp3copy.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CopyJob extends Observable implements Runnable {
	private Map<Integer, File> map;
	private File dest;
	/**
	 * Counts the files placed in the current folder and is reset to 0 when it reaches
	 * maxFileNumber.
	 */
	private int copiedFiles;
	/**
	 * One-based number of the folder being filled, turned into the folder name by Utils.padLeft.
	 */
	private int folderNumber;
	private Logger log = Logger.getLogger(CopyJob.class);
	private int maxFileNumber;
	private Random random;
	/**
	 * Holds the keys already drawn, so each key enters the random order once.
	 */
	private Set<Integer> usedInt = new HashSet<Integer>();
	private File currentWorkingDir;
	private boolean runnable;
	private boolean cleanerFinished;
	private boolean indexerFinished;
	/**
	 * Holds the last percentages sent, so an update goes out only when the integer percentage
	 * rises.
	 */
	private double currentRandomStatus;
	private double currentCopyStatus;

	public CopyJob(Map<Integer, File> map, File dest, int maxFileNumber) {
		this.dest = dest;
		this.map = map;
		this.maxFileNumber = maxFileNumber;
		this.folderNumber = 1;
		this.runnable = true;
		this.cleanerFinished = false;
		this.indexerFinished = false;
	}

	/**
	 * Copies in the map's iteration order and skips any file larger than the destination's current
	 * free space; returns how many files were copied.
	 */
	public int copyAllFiles() throws IOException {
		int counter = 0;
		for (File sourceFile : map.values()) {
			if (sourceFile.length() <= dest.getFreeSpace()) {
				copyFile(sourceFile);
				counter++;
			}
		}
		return counter;
	}

	private void copyFile(File sourceFile) throws IOException {
		Date start = new Date();
		// With folderNumber 1 this is dest/01, and mkdirs creates it on the first copy into a new
		// folder.
		currentWorkingDir = new File(dest, Utils.padLeft(folderNumber));
		currentWorkingDir.mkdirs();
		FileChannel source = null;
		FileChannel destination = null;
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(new File(currentWorkingDir,
					sourceFile.getName())).getChannel();
			// Transfers the source's full size, writing from position 0 of the new file.
			destination.transferFrom(source, 0, source.size());

		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
		copiedFiles++;
		// With maxFileNumber 100, the 100th copy makes copiedFiles 100, which is above 99, so the
		// count resets and the next file goes to folder 02.
		if (copiedFiles > maxFileNumber - 1) {
			copiedFiles = 0;
			folderNumber++;
		}
		log.debug("copied file " + sourceFile.getName() + " in "
				+ Utils.calculateDuration(start));
	}

	public int copyRandomFiles() throws IOException {
		Date startRandom = new Date();
		int counter = 0;
		random = new Random();
		Vector<Integer> vector = new Vector<Integer>();
		log.info("start calculating random");
		// Keeps drawing until every key from 0 to size-1 is in the vector, so the map keys must be
		// exactly those numbers; an empty map skips the loop.
		while (vector.size() < map.size() && runnable) {
			int rnd = random.nextInt(map.size());
			if (!usedInt.contains(rnd)) {
				vector.add(rnd);
				usedInt.add(rnd);
				int randomStatus = getRandomStatus(vector.size(), map.size());
				if (randomStatus > currentRandomStatus) {
					setChanged();
					notifyObservers(new Message(
							Message.MESSAGE_TYPE_RANDOM_UPDATE, randomStatus));
					currentRandomStatus = randomStatus;
				}
			}
		}
		log.info("end calculation random after "
				+ Utils.calculateDuration(startRandom));
		setChanged();
		notifyObservers(new Message(Message.MESSAGE_TYPE_RANDOM_END, Utils
				.calculateDuration(startRandom)));
		log.info("start copy");
		notifyObservers(new Message(Message.MESSAGE_TYPE_COPY_UPDATE, 0));
		for (Integer i : vector) {
			// Once the job is stopped, the remaining keys are passed over without copying.
			if (!runnable) {
				continue;
			}
			File randomFile = map.get(i);
			// The first file that does not fit ends the whole copy, unlike copyAllFiles, which
			// skips that file and tries the rest.
			if (randomFile.length() > dest.getFreeSpace()) {
				break;
			} else {
				copyFile(randomFile);
				counter++;
				int copyStatus = getRandomStatus(counter, vector.size());
				if (copyStatus > currentCopyStatus && runnable) {
					setChanged();
					notifyObservers(new Message(
							Message.MESSAGE_TYPE_COPY_UPDATE, copyStatus));
					currentCopyStatus = copyStatus;
				}
			}
		}
		// The end message goes out only when the job was not stopped.
		if (runnable) {
			setChanged();
			notifyObservers(new Message(Message.MESSAGE_TYPE_COPY_END, Utils
					.calculateDuration(startRandom)));
		}
		log.info("end copy after " + Utils.calculateDuration(startRandom));
		return counter;
	}

	/**
	 * Returns the truncated percentage of size over total; for example, 37 of 200 gives 18.5,
	 * which is sent as 18.
	 */
	private int getRandomStatus(double size, double total) {
		int status = (int) (size / total * 100);
		log.debug("copy status " + status);
		log.debug("total " + total);
		log.debug("current" + size);
		return status;
	}

	@Override
	public void run() {
		// runnable is cleared after the copy, so the loop runs the copy at most once.
		while (runnable) {
			if (indexerFinished && cleanerFinished) {
				try {
					copyRandomFiles();
				} catch (IOException e) {
					log.error("cannot write files", e);
				}
				runnable = false;
			} else {
				log.debug("Other Threads are still running");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					log.error(e);
				}
			}
		}
	}

	public void setRunnable(boolean runnable) {
		this.runnable = runnable;
	}

	public void setIndexerFinished(boolean finished) {
		this.indexerFinished = finished;
	}

	public void setCleanerFinished(boolean finished) {
		this.cleanerFinished = finished;
	}

	public boolean isRunnable() {
		return runnable;
	}

}
