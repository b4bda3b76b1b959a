/*
 * Drives the main window end to end on the test's own SWT display thread: fields are filled, the
 * copy button gets a MouseDown, and copy pumps display events until that button shows again, which
 * marks the end of the copy. Each window is set up through the Configuration singleton before it
 * is built, so the extension list and the clean-destination choice come from there. The tests
 * check that a cleaning copy replaces the destination contents with numbered folders, that a
 * non-cleaning copy adds beside existing entries, and that abort restores the buttons and hides
 * the progress bars before any file appears.
 */
package ch.syritro.mp3copy.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.syritro.mp3copy.utils.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The windows are never disposed: disposing one ends the program (saveSettingsAndExit).
 */
public class MainGuiWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyEmptiesDestinationAndFillsNumberedFolders() throws Exception {
		File source = tmp.newFolder("source");
		File dest = tmp.newFolder("dest");
		MainGuiWindow window = openWindow(true);
		// a copy from an empty source folder ends too
		copy(window, source, dest);
		Set<String> expected = new HashSet<String>();
		for (String path : new String[] { "a.mp3", "b.ogg", "sub/c.mp3", "sub/deeper/d.ogg", "sub/e.mp3" }) {
			// Five files match mp3;ogg, and their names are unique across folders, so comparing
			// names alone tells which were copied.
			expected.add(createFile(source, path).getName());
		}
		createFile(source, "notes.txt");
		createFile(source, "sub/f.wav");
		// This old content must vanish, because the window was opened with emptyDir true.
		createFile(dest, "old.mp3");
		createFile(dest, "oldFolder/old.ogg");
		copy(window, source, dest);
		// Five files at two per folder give 2, 2 and 1, hence three folders.
		assertEquals(new HashSet<String>(Arrays.asList("01", "02", "03")), new HashSet<String>(Arrays.asList(dest.list())));
		Set<String> copied = new HashSet<String>();
		for (File folder : dest.listFiles()) {
			assertTrue(folder.list().length <= 2);
			copied.addAll(Arrays.asList(folder.list()));
		}
		assertEquals(expected, copied);
	}

	@Test
	public void useOnlyFreeSpaceKeepsDestinationAndAddsCopies() throws Exception {
		File source = tmp.newFolder("source");
		File dest = tmp.newFolder("dest");
		createFile(source, "a.mp3");
		createFile(source, "b.mp3");
		createFile(source, "sub/c.ogg");
		createFile(dest, "keep.txt");
		createFile(dest, "keepFolder/k.mp3");
		MainGuiWindow window = openWindow(false);
		// The checkbox state comes from setEmptyDir(false) in openWindow.
		assertFalse(window.isCleanDest());
		copy(window, source, dest);
		assertEquals(new HashSet<String>(Arrays.asList("keep.txt", "keepFolder", "01", "02")),
				new HashSet<String>(Arrays.asList(dest.list())));
		assertTrue(new File(dest, "keepFolder/k.mp3").isFile());
		// Three files at two per folder: 01 holds two and 02 holds one, next to the kept entries.
		assertEquals(2, new File(dest, "01").list().length);
		assertEquals(1, new File(dest, "02").list().length);
	}

	@Test
	public void cancelStopsTheCopyAndClearsTheProgress() throws Exception {
		File source = tmp.newFolder("source");
		File dest = tmp.newFolder("dest");
		createFile(source, "a.mp3");
		MainGuiWindow window = openWindow(true);
		fillFields(window, source, dest);
		// the copy job starts first and waits a second for the indexer before it looks again
		window.getCopyButton().notifyListeners(SWT.MouseDown, new Event());
		// Abort reacts to Selection, while the copy button reacts to MouseDown.
		window.getAbortButton().notifyListeners(SWT.Selection, new Event());
		assertTrue(window.getCopyButton().getVisible());
		assertFalse(window.getAbortButton().getVisible());
		assertFalse(window.getReadSourceFolderProgressBar().getVisible());
		assertFalse(window.getCleanupProgressBar().getVisible());
		// Waits past the job's one-second recheck, so a copy that kept running would have written
		// into dest by now.
		Thread.sleep(2000);
		assertEquals(0, dest.list().length);
	}

	private MainGuiWindow openWindow(boolean emptyDir) throws IOException {
		// the extension list has no field getter: the window takes it from the settings
		Configuration.getInstance().setFileExtensions("mp3;ogg");
		// Set before the window is built; setEmptyDir decides isCleanDest, as the second test
		// checks.
		Configuration.getInstance().setEmptyDir(emptyDir);
		Shell shell = new Shell(Display.getDefault());
		MainGuiWindow window = new MainGuiWindow(shell, SWT.NONE);
		shell.open();
		return window;
	}

	private void fillFields(MainGuiWindow window, File source, File dest) {
		window.getSourceDir().setText(source.getPath());
		window.getDestDir().setText(dest.getPath());
		window.getFolderSizeField().setText("2");
	}

	private void copy(MainGuiWindow window, File source, File dest) throws InterruptedException {
		fillFields(window, source, dest);
		window.getCopyButton().notifyListeners(SWT.MouseDown, new Event());
		// Being hidden at once shows the copy started inside the listener itself.
		assertFalse(window.getCopyButton().getVisible());
		Display display = window.getDisplay();
		long end = System.currentTimeMillis() + 30000;
		// The copy button is shown again only through events dispatched here, on the display
		// thread, and 30 seconds bound the wait; readAndDispatch returns false when no event is
		// queued, and the short sleep then keeps the loop from spinning.
		while (!window.getCopyButton().getVisible() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertTrue("the copy did not end", window.getCopyButton().getVisible());
	}

	private static File createFile(File dir, String path) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), path.getBytes());
		return file;
	}
}
