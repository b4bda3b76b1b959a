/*
 * Checks the input validators of Utils: bad values throw InputValidationException with a message
 * naming the value, and good values come back in usable form.
 */
package ch.syritro.mp3copy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ch.syritro.mp3copy.gui.InputValidationException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void badInputIsRejectedWithItsMessage() {
		// Never created, so it exists neither as a source nor as a target folder.
		String missing = new File(tmp.getRoot(), "missing").getPath();
		assertEquals(missing + " is not a valid source directory", assertThrows(InputValidationException.class,
				() -> Utils.checkIsValidSourceDir(missing)).getMessage());
		assertEquals(missing + " is not an accessible directory", assertThrows(InputValidationException.class,
				() -> Utils.checkIsValidTargetDir(missing)).getMessage());
		assertEquals("ten is not a valid integer", assertThrows(InputValidationException.class,
				() -> Utils.validateNumberInput("ten")).getMessage());
		// A comma with a space is rejected; the accepted form below separates extensions by a
		// semicolon only.
		assertEquals("mp3, ogg is not a valid file inclusion list", assertThrows(InputValidationException.class,
				() -> Utils.checkIsValidFileList("mp3, ogg")).getMessage());
	}

	@Test
	public void goodInputIsReturned() throws InputValidationException {
		File dir = tmp.getRoot();
		// A valid folder comes back as a File equal to one built from the same path.
		assertEquals(dir, Utils.checkIsValidSourceDir(dir.getPath()));
		assertEquals(dir, Utils.checkIsValidTargetDir(dir.getPath()));
		assertEquals(10, Utils.validateNumberInput("10"));
		assertEquals("mp3;ogg", Utils.checkIsValidFileList("mp3;ogg"));
	}
}
