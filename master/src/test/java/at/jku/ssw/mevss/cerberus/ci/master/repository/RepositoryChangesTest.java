package at.jku.ssw.mevss.cerberus.ci.master.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Changes read from real hg and svn repositories (Debian's mercurial and subversion), and a directory mirror. */
public class RepositoryChangesTest {
	/**
	 * Logger handed to every repository call.
	 */
	private static final Logger LOGGER = Logger.getLogger("test");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void write(File dir, String name, String content) throws Exception {
		Files.writeString(new File(dir, name).toPath(), content);
	}

	private static void run(File dir, String... command) throws Exception {
		// Runs the command in dir through ProcessExecutor.executeAndCheck; any exception it throws
		// fails the test.
		ProcessExecutor.executeAndCheck(dir, true, command);
	}

	// a.txt "a b c" -> "a B c d" (last line without newline) and b.txt added, by bob in revision/commit 2
	private static void secondCommit(File dir) throws Exception {
		// The last line "d" has no trailing newline.
		write(dir, "a.txt", "a\nB\nc\nd");
		write(dir, "b.txt", "x\n");
	}

	private static void assertSecondCommit(Change[] changes, long revision) {
		// Sorting by file name puts a.txt at index 0, whatever order the repository reports.
		Arrays.sort(changes, (c1, c2) -> c1.file.compareTo(c2.file));
		assertEquals(Arrays.toString(changes), 2, changes.length);
		assertEquals("a.txt", changes[0].file);
		assertEquals("b.txt", changes[1].file);
		for (Change change : changes) {
			assertEquals("bob", change.author);
			assertEquals("second", change.message);
			assertEquals(revision, change.revision);
		}
		assertTrue(changes[0].diff.contains("+B"));
		assertTrue(Arrays.stream(changes[0].lines).anyMatch(l -> l == 2));
		assertTrue(changes[1].diff.contains("+x"));
	}

	@Test
	public void mercurialChangesOfARevision() throws Exception {
		File origin = folder.newFolder("origin");
		run(origin, "hg", "init");
		write(origin, "a.txt", "a\nb\nc\n");
		run(origin, "hg", "commit", "-A", "-u", "alice", "-m", "first");
		MercurialRepository repo = new MercurialRepository(new File(folder.getRoot(), "clone"), "src", origin.getPath(), null, null);
		// The first update fetches the origin and reports true; the second finds nothing new.
		assertTrue(repo.update(LOGGER));
		assertFalse(repo.update(LOGGER));
		secondCommit(origin);
		run(origin, "hg", "commit", "-A", "-u", "bob", "-m", "second");
		assertTrue(repo.update(LOGGER));
		// hg numbers revisions from 0, so the second commit is revision 1.
		assertEquals(1, repo.getRevisionNumber(LOGGER));
		assertSecondCommit(repo.getChanges(1, LOGGER), 1);
	}

	@Test
	public void mercurialChangeKeepsADescriptionOfSeveralLines() throws Exception {
		File origin = folder.newFolder("origin");
		run(origin, "hg", "init");
		write(origin, "a.txt", "a\n");
		// A message with a colon, a percent sign and a blank line must come back unchanged.
		run(origin, "hg", "commit", "-A", "-u", "alice", "-m", "first: 50% done\n\nthe rest follows");
		MercurialRepository repo = new MercurialRepository(new File(folder.getRoot(), "clone"), "src", origin.getPath(), null, null);
		assertTrue(repo.update(LOGGER));
		Change[] changes = repo.getChanges(0, LOGGER);
		assertEquals(1, changes.length);
		assertEquals("first: 50% done\n\nthe rest follows", changes[0].message);
	}

	@Test
	public void subversionChangesOfARevisionOncePerFileWithItsName() throws Exception {
		File server = folder.newFolder("server"), work = new File(folder.getRoot(), "work");
		run(server, "svnadmin", "create", ".");
		String url = server.toURI().toString().replace("file:/", "file:///");
		run(folder.getRoot(), "svn", "checkout", "-q", url, work.getPath());
		write(work, "a.txt", "a\nb\nc\n");
		run(work, "svn", "add", "-q", "a.txt");
		run(work, "svn", "commit", "-q", "--username", "alice", "-m", "first");
		// Credentials ride in the URL as user:password@, and the repository checks out into its
		// own folder, apart from work.
		SubversionRepository repo = new SubversionRepository(new File(folder.getRoot(), "checkout"), "svn", "bob:secret@" + url, null, null);
		assertTrue(repo.update(LOGGER));
		secondCommit(work);
		run(work, "svn", "add", "-q", "b.txt");
		run(work, "svn", "commit", "-q", "--username", "bob", "-m", "second");
		assertTrue(repo.update(LOGGER));
		// svn counts the empty repository as revision 0, so the second commit is 2.
		assertEquals(2, repo.getRevisionNumber(LOGGER));
		assertSecondCommit(repo.getChanges(2, LOGGER), 2);
	}

	@Test
	public void subversionChangeAfterABinaryFileKeepsItsName() throws Exception {
		File server = folder.newFolder("server"), work = new File(folder.getRoot(), "work");
		run(server, "svnadmin", "create", ".");
		String url = server.toURI().toString().replace("file:/", "file:///");
		run(folder.getRoot(), "svn", "checkout", "-q", url, work.getPath());
		write(work, "b.txt", "a\nb\n");
		run(work, "svn", "add", "-q", "b.txt");
		run(work, "svn", "commit", "-q", "-m", "first");
		// The bytes 0 and 1 make a.dat a binary file to svn.
		write(work, "a.dat", "\0\1");
		write(work, "b.txt", "a\nB\n");
		run(work, "svn", "add", "-q", "a.dat");
		run(work, "svn", "commit", "-q", "-m", "second");
		SubversionRepository repo = new SubversionRepository(new File(folder.getRoot(), "checkout"), "svn", "bob:secret@" + url, null, null);
		assertTrue(repo.update(LOGGER));
		Change[] changes = repo.getChanges(2, LOGGER);
		// Only b.txt is expected; the binary a.dat yields no change.
		assertEquals(Arrays.toString(changes), 1, changes.length);
		assertEquals("b.txt", changes[0].file);
	}

	@Test
	public void subversionPasswordIsNoArgumentOfItsCommands() throws Exception {
		File server = folder.newFolder("server");
		run(server, "svnadmin", "create", ".");
		String url = server.toURI().toString().replace("file:/", "file:///");
		SubversionRepository repo = new SubversionRepository(new File(folder.getRoot(), "checkout"), "svn", "bob:secret@" + url, null, null);
		AtomicBoolean done = new AtomicBoolean(), seen = new AtomicBoolean();
		Thread watcher = new Thread(() -> { // what other users see of the commands, e.g. in ps
			while (!done.get())
				ProcessHandle.current().descendants().forEach(p -> {
					// Looks through each descendant process's argument list for the password;
					// where the OS reports no arguments, the empty array is used.
					if (Arrays.asList(p.info().arguments().orElse(new String[0])).contains("secret")) seen.set(true);
				});
		});
		watcher.start();
		assertTrue(repo.update(LOGGER));
		// An empty repository is at revision 0.
		assertEquals(0, repo.getRevisionNumber(LOGGER));
		done.set(true);
		watcher.join();
		assertFalse(seen.get());
	}

	@Test
	public void directoryMirrorFollowsAChangedSubfolder() throws Exception {
		File src = folder.newFolder("src"), sub = new File(src, "d");
		sub.mkdir();
		write(sub, "x.txt", "x");
		File location = new File(folder.getRoot(), "mirror");
		DirectoryRepository repo = new DirectoryRepository(location, "src", src);
		assertTrue(repo.update(LOGGER));
		Thread.sleep(50); // d is changed after its copy
		write(sub, "y.txt", "y");
		assertTrue(repo.update(LOGGER));
		// The mirror's d holds both the first file and the one added later.
		assertArrayEquals(new String[] { "x.txt", "y.txt" }, Arrays.stream(new File(location, "d").list()).sorted().toArray());
		// Nothing changed since the last update.
		assertFalse(repo.update(LOGGER));
	}
}
