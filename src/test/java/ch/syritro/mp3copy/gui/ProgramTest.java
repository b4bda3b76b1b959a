/*
 * Checks start-up and shutdown of the real program, which reads and writes its settings file in
 * the working directory. runProgram starts this class's main in a child JVM inside a temporary
 * folder. main schedules a repeating Enter press and a task that prints the window's four fields,
 * optionally types a new source folder, and closes the shell, then hands over to
 * MainGuiWindow.main. The tests match the printed line and read the settings file left in that
 * folder.
 */
package ch.syritro.mp3copy.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.syritro.mp3copy.utils.Configuration;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program in a JVM of its own, in a working directory of its own:
 * the settings are read once a JVM, and closing the window ends the JVM.
 */
public class ProgramTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The child JVM: starts the program, prints its fields, types args[0] into the
	 * source folder field when given, and closes the window. Every 300 ms it presses
	 * Enter with the pointer at 10,10, for the OK of the native error dialogs: without
	 * a window manager, keys go to the window under the pointer, and dialogs open at 0,0.
	 */
	public static void main(final String[] args) throws AWTException {
		final Display display = Display.getDefault();
		final Robot robot = new Robot();
		// Reschedules itself on every run, so it keeps pressing until the JVM ends.
		display.timerExec(300, new Runnable() {
			public void run() {
				robot.mouseMove(10, 10);
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
				display.timerExec(300, this);
			}
		});
		// Runs only once the display dispatches events, which happens inside MainGuiWindow.main
		// below, after the program has made its shell.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = display.getShells()[0];
				MainGuiWindow window = (MainGuiWindow) shell.getChildren()[0];
				if (window.getSourceDir() == null) {
					// an error dialog is open before the fields are built
					System.out.println("error dialog");
					// Looks again in 300 ms, by which time the Enter loop has had a chance to
					// confirm the dialog.
					display.timerExec(300, this);
					return;
				}
				// Fields are joined with | so a test can match all four in one string, e.g.
				// fields: /music|/player|ogg|7.
				System.out.println("fields: " + window.getSourceDir().getText() + "|" + window.getDestDir().getText()
						+ "|" + window.getFileInclusionList() + "|" + window.getFolderSizeField().getText());
				if (args.length > 0) {
					window.getSourceDir().setText(args[0]);
				}
				// The tests rely on this close to save the fields and end the child JVM.
				shell.close();
			}
		});
		// The same args reach the program unchanged.
		MainGuiWindow.main(args);
	}

	@Test
	public void startWritesTheDefaultSettingsWhenTheFileIsMissing() throws Exception {
		File dir = tmp.newFolder();
		// A fresh folder has no settings file: the defaults are shown and then written out.
		assertTrue(runProgram(dir).contains("fields: c:\\music\\|c:\\|mp3|100"));
		Properties settings = readSettings(dir);
		assertEquals("100", settings.getProperty(Configuration.PROPERTY_NAME_MAX_FILES_PER_DIRECTORY));
		assertEquals("true", settings.getProperty(Configuration.PROPERTY_NAME_EMPTY_DIR));
	}

	@Test
	public void startShowsTheSettingsOfTheFile() throws Exception {
		File dir = writeSettings("true");
		// Values from writeSettings show in the fields, e.g. MAX_FILES_PER_DIRECTORY 7 in the
		// folder size field.
		assertTrue(runProgram(dir).contains("fields: /music|/player|ogg|7"));
	}

	@Test
	public void startShowsTheErrorAndTheDefaultsWhenTheSettingsCannotBeRead() throws Exception {
		File dir = tmp.newFolder();
		// A folder under the settings name cannot be read as a file, which makes loading fail.
		new File(dir, Configuration.PROPERTIES_NAME).mkdir();
		String output = runProgram(dir);
		assertTrue(output, output.contains("error dialog"));
		assertTrue(output, output.contains("fields: c:\\music\\|c:\\|mp3|100"));
	}

	@Test
	public void closingTheWindowSavesTheFields() throws Exception {
		File dir = writeSettings("true");
		// The child types /other into the source field before closing; with save on exit true it
		// is stored.
		runProgram(dir, "/other");
		assertEquals("/other", readSettings(dir).getProperty(Configuration.PROPERTY_NAME_SOURCE_FOLDER));
	}

	@Test
	public void closingTheWindowKeepsTheSettingsWhenSaveOnExitIsOff() throws Exception {
		File dir = writeSettings("false");
		runProgram(dir, "/other");
		Properties settings = readSettings(dir);
		// With save on exit false, the file written by writeSettings is left as it was.
		assertEquals("/music", settings.getProperty(Configuration.PROPERTY_NAME_SOURCE_FOLDER));
		assertEquals("false", settings.getProperty(Configuration.PROPERTY_NAME_SAVE_ON_EXIT));
	}

	private String runProgram(File dir, String... args) throws Exception {
		// Uses the same Java installation and class path as the test, with ProgramTest as main
		// class, so main above runs in the child.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), ProgramTest.class.getName()));
		command.addAll(Arrays.asList(args));
		File output = new File(dir, "output.txt");
		// The child's working directory is dir, where the settings file lives; stderr is merged
		// into output.txt so stack traces appear in assertion messages.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(output).start();
		// waitFor with a timeout returns false if the child is still running after 60 seconds.
		assertTrue("the program did not end", process.waitFor(60, TimeUnit.SECONDS));
		String text = new String(Files.readAllBytes(output.toPath()));
		// The output serves as assertion message, so a nonzero exit shows what the child printed.
		assertEquals(text, 0, process.exitValue());
		return text;
	}

	private File writeSettings(String saveOnExit) throws IOException {
		File dir = tmp.newFolder();
		Properties settings = new Properties();
		settings.setProperty(Configuration.PROPERTY_NAME_SOURCE_FOLDER, "/music");
		settings.setProperty(Configuration.PROPERTY_NAME_DESTINATION_FOLDER, "/player");
		settings.setProperty(Configuration.PROPERTY_NAME_FILE_EXTENSION, "ogg");
		settings.setProperty(Configuration.PROPERTY_NAME_MAX_FILES_PER_DIRECTORY, "7");
		settings.setProperty(Configuration.PROPERTY_NAME_EMPTY_DIR, "true");
		// All six settings are written; only save on exit differs between tests.
		settings.setProperty(Configuration.PROPERTY_NAME_SAVE_ON_EXIT, saveOnExit);
		try (OutputStream out = new FileOutputStream(new File(dir, Configuration.PROPERTIES_NAME))) {
			settings.store(out, null);
		}
		return dir;
	}

	private Properties readSettings(File dir) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, Configuration.PROPERTIES_NAME))) {
			settings.load(in);
		}
		return settings;
	}
}
