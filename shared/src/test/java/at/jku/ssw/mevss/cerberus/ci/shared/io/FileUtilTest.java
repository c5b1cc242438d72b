/*
 * Checks FileUtil against a fresh temporary folder per test: reading missing files, overwriting,
 * choosing between repeated keys, missing property files, selective deletion, path relativizing
 * and repeated tree deletion.
 */
package at.jku.ssw.mevss.cerberus.ci.shared.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsAndWrites() throws IOException {
		File file = new File(folder.getRoot(), "a");
		// A missing file yields null from both read methods instead of an exception.
		assertNull(FileUtil.read(file));
		assertNull(FileUtil.readSilently(file));
		FileUtil.write(file, "old content");
		// The shorter second write must replace the whole file, leaving none of the longer old
		// content.
		FileUtil.write(file, "new");
		assertEquals("new", FileUtil.read(file));
	}

	@Test
	public void readsTheLastValueOfAKey() throws IOException {
		File file = new File(folder.getRoot(), "about");
		FileUtil.write(file, "build=false\ntest_a=true\nbuild=true\n");
		// With first=false the last "build" line wins (true); with first=true the first one does
		// (false).
		assertEquals(true, FileUtil.readPropertyValue(file, "build", false, Boolean::parseBoolean, null));
		assertEquals(false, FileUtil.readPropertyValue(file, "build", true, Boolean::parseBoolean, null));
		// Keys are compared as whole trimmed names, so "test_a" does not match "test" and the
		// default "x" is returned.
		assertEquals("x", FileUtil.readPropertyValue(file, "test", false, v -> v, "x"));
	}

	@Test(expected = FileNotFoundException.class)
	public void readPropertyValueOfAMissingFileThrows() throws IOException {
		// Unlike read, which returns null, this method opens the file directly and so throws.
		FileUtil.readPropertyValue(new File(folder.getRoot(), "missing"), "build", false, v -> v, null);
	}

	@Test
	public void deletesTreesAndFilesInTrees() throws IOException {
		File dir = folder.newFolder("d", "e");
		File log = new File(dir, "t.log");
		File out = new File(dir, "t.bin");
		log.createNewFile();
		out.createNewFile();
		// Recurses from d into e, deleting t.bin, keeping t.log and leaving both directories in
		// place.
		FileUtil.deleteFilesInTree(dir.getParentFile(), ".log");
		assertTrue(log.exists());
		assertFalse(out.exists());
		assertEquals("d/e/t.log", FileUtil.relativize(log, folder.getRoot()));
		FileUtil.deleteTree(dir.getParentFile());
		assertFalse(dir.getParentFile().exists());
		// Deleting a tree that no longer exists must not throw.
		FileUtil.deleteTree(dir.getParentFile());
	}
}
