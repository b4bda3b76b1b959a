/*
 * Tests the three worker steps of the copy on their own, each against files written into a JUnit
 * temporary folder. CopyJob is checked for how it spreads files over numbered folders and for
 * ending when a folder cannot be made. LibIndexer is checked for which files it picks by extension
 * and how it keys them, and TargetCleaner for emptying the destination. The indexer and cleaner
 * are run synchronously through run(), and observe collects their Observable messages so the last
 * one can be checked.
 */
package ch.syritro.mp3copy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.syritro.mp3copy.utils.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyAllFilesFillsNumberedFoldersInIndexOrder() throws IOException {
		File dest = tmp.newFolder("dest");
		Map<Integer, File> map = new HashMap<Integer, File>();
		for (int i = 0; i < 3; i++) {
			map.put(i, createFile(tmp.getRoot(), "song" + i + ".mp3"));
		}
		// Folder size 2 with keys 0 to 2: keys 0 and 1 fill folder 01 and key 2 starts folder 02;
		// with three files the job is expected to return 3.
		assertEquals(3, new CopyJob(map, dest, 2).copyAllFiles());
		assertEquals(names("01", "02"), names(dest.list()));
		assertEquals(names("song0.mp3", "song1.mp3"), names(new File(dest, "01").list()));
		// Each file holds its own relative path as content, so equal bytes show that song2.mp3
		// itself was copied, not some other file.
		assertArrayEquals(Files.readAllBytes(map.get(2).toPath()),
				Files.readAllBytes(new File(dest, "02/song2.mp3").toPath()));
	}

	@Test
	public void copyJobEndsWhenAFileCannotBeWritten() throws InterruptedException, IOException {
		File dest = tmp.newFolder("dest");
		// a file where the folder 01 goes
		createFile(dest, "01");
		Map<Integer, File> map = new HashMap<Integer, File>();
		map.put(0, createFile(tmp.getRoot(), "song.mp3"));
		CopyJob job = new CopyJob(map, dest, 2);
		// Marks the indexer and cleaner as done, since no such steps run in this test.
		job.setIndexerFinished(true);
		job.setCleanerFinished(true);
		Thread thread = new Thread(job);
		thread.start();
		thread.join(5000);
		// Read before setRunnable(false), so it shows only whether the job ended by itself within
		// the five seconds of join.
		boolean ended = !thread.isAlive();
		job.setRunnable(false);
		assertTrue("the copy job did not end", ended);
	}

	@Test
	public void indexerTakesListedExtensionsInSubfoldersUnderConsecutiveKeys() throws IOException {
		File root = tmp.newFolder("source");
		for (String path : new String[] { "a.mp3", "sub/b.ogg", "sub/deeper/c.mp3",
				"d.wav", "emp3", "sub/f.mp3.txt" }) {
			createFile(root, path);
		}
		new File(root, "empty").mkdir();
		LibIndexer indexer = new LibIndexer(root, "mp3;ogg");
		List<Message> messages = observe(indexer);
		indexer.run();
		Set<String> indexed = new HashSet<String>();
		for (File file : indexer.getMap().values()) {
			indexed.add(file.getName());
		}
		assertEquals(names("a.mp3", "b.ogg", "c.mp3"), indexed);
		// Three hits must get the keys 0, 1 and 2, whatever folder depth they were found at.
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), indexer.getMap().keySet());
		assertEquals(Message.MESSAGE_TYPE_INDEXER_END, messages.get(messages.size() - 1).getMessageType());
	}

	@Test
	public void cleanerRemovesEverythingBelowTheDestinationAndReportsTheEnd() throws IOException {
		File dest = tmp.newFolder("dest");
		createFile(dest, "a.mp3");
		createFile(dest, "01/sub/b.mp3");
		new File(dest, "empty").mkdir();
		TargetCleaner cleaner = new TargetCleaner(dest);
		List<Message> messages = observe(cleaner);
		cleaner.run();
		// The destination folder itself must survive; only its contents, nested folders included,
		// are removed.
		assertTrue(dest.isDirectory());
		assertEquals(0, dest.list().length);
		assertEquals(Message.MESSAGE_TYPE_CLEANER_END, messages.get(messages.size() - 1).getMessageType());
	}

	private static File createFile(File dir, String path) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		// Missing parent folders are created first, and the relative path is written as content so
		// every file's bytes differ.
		Files.write(file.toPath(), path.getBytes());
		return file;
	}

	private static Set<String> names(String... names) {
		// Sets make the comparison independent of the order File.list returns names in.
		return new HashSet<String>(Arrays.asList(names));
	}

	private static List<Message> observe(Observable observable) {
		final List<Message> messages = new ArrayList<Message>();
		// Observable notifies on the calling thread and the tests call run() directly, so the list
		// fills on the test thread in delivery order.
		observable.addObserver((o, message) -> messages.add((Message) message));
		return messages;
	}
}
