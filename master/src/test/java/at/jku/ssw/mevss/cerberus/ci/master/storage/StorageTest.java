/*
 * Writes builds through the write helper, which adds metadata for LINUX, an empty Hello.class in
 * the build directory and one entry per given result. It checks reads, deletion, and what a new
 * Storage over the same folder keeps. LINUX is given as amd64, yet the path checked at the end is
 * Linux_x86_64_64.
 */
package at.jku.ssw.mevss.cerberus.ci.master.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest {
	private static final BuildEnvironment LINUX = new BuildEnvironment("Linux", "amd64", 64);
	private static final BuildEnvironment WINDOWS = new BuildEnvironment("Windows", "x86", 32);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each result appends an entry. With no results, as for build 12, the build has no entry at
	 * all.
	 */
	private void write(Storage storage, long id, Boolean... results) throws IOException {
		storage.writeNewBuildMeta(id, Collections.singletonMap("src", id), "build " + id, new BuildEnvironment[] { LINUX },
				new String[] { "hello" }, new String[0]);
		new File(storage.getBuildDirectory(id, LINUX, true), "Hello.class").createNewFile();
		for (Boolean result : results) {
			storage.writeBuildEntry(id, LINUX, result);
		}
	}

	@Test
	public void readsTheLatestEntryAndDeletes() throws IOException {
		Storage storage = new Storage(folder.getRoot(), new BuildEnvironment[] { LINUX, WINDOWS }, -1, -1);
		write(storage, 1, false, true);
		// The entries false then true give true, the latest one.
		assertEquals(true, storage.getBuildResult(1, LINUX));
		assertEquals("build 1", storage.getName(1));
		// toString lists each build id followed by a colon and a newline.
		assertTrue(storage.toString().contains("1:\n"));
		assertArrayEquals(new BuildEnvironment[] { LINUX }, storage.getEnvironments(1));
		// Deleting the only build leaves an empty list.
		storage.delete(1);
		assertArrayEquals(new long[0], storage.getBuilds());
	}

	@Test
	public void startRemovesUnfinishedBuildsAndArchivesAndDropsOldOnes() throws IOException {
		Storage storage = new Storage(folder.getRoot(), new BuildEnvironment[] { LINUX }, -1, -1);
		write(storage, 9, true);
		write(storage, 10, true);
		write(storage, 11, true);
		write(storage, 12);
		// Reopened with 1 and 2, the storage keeps only 10 and 11: 9 is dropped, and 12, which has
		// no entry, is removed.
		storage = new Storage(folder.getRoot(), new BuildEnvironment[] { LINUX }, 1, 2);
		assertArrayEquals(new long[] { 10, 11 }, storage.getBuilds());
		// Build 10's directory has become a file, an archive, while build 11 keeps its folder.
		assertTrue(storage.getBuildDirectory(10, LINUX, false).isFile());
		assertTrue(new File(storage.getBuildDirectory(11, LINUX, false), "Hello.class").isFile());
		// No build_$_ entry is left where build 10's folder was.
		assertFalse(new File(folder.getRoot(), "10/Linux_x86_64_64/build_$_").exists());
	}
}
