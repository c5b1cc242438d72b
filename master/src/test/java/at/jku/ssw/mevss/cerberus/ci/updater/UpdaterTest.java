/*
 * Publishes builds written straight into a master's data directory through RMI and drives the
 * updater's Main in separate JVMs, checking exit codes and the files each checkout leaves. One
 * class-wide temporary folder holds the master data, project files, addresses and every checkout
 * location, so state persists across tests. For example, build 2000 stored by the update test
 * stays visible to the other tests. Covered cases are layouts with and without environment
 * subdirectories, updating only on a newer build, an os filter, refusals, and a CerberusRepository
 * mirroring the builds into a second master.
 */
package at.jku.ssw.mevss.cerberus.ci.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.master.Master;
import at.jku.ssw.mevss.cerberus.ci.master.RemoteMasterImpl;
import at.jku.ssw.mevss.cerberus.ci.master.repository.CerberusRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The updater as its users run it, against a master publishing stored builds, and a master that mirrors
 * them through a "cerberus" repository.
 */
public class UpdaterTest {
	/**
	 * Update URLs name PORT, where the RMI master is bound; the master itself gets PORT + 1 and
	 * the mirror master PORT + 3.
	 */
	private static final int PORT = 24100;
	/**
	 * The storage directories that store() writes, Linux_x86_64_64 and Windows_x86_32, join these
	 * platforms' fields with underscores.
	 */
	private static final String PLATFORMS = " platforms { platform \"Linux\" \"x86_64\" 64 \"sh build.sh\" platform \"Windows\" \"x86\" 32 \"build.bat\" }\n";

	/**
	 * Shared by all tests: a checkout location or a stored build from one test is still there in
	 * the next.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	private static Master master;
	private static RemoteMasterImpl remote;

	@BeforeClass
	public static void startMaster() throws Exception {
		// Makes exported RMI stubs advertise the loopback address the update URLs use.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// Both builds get id 1000 and are written under data/lib/storage before the master is
		// created on that same data directory.
		store("lib", 1000, "Linux_x86_64_64", "v1");
		store("lib", 1000, "Windows_x86_32", "win");
		// Only "lib" carries the publish flag; "closed" has the same source but no flag, which the
		// refusal test relies on.
		master = new Master(PORT + 1, new File(dir.getRoot(), "data"), "127.0.0.1", file("addresses", "admin=admin@localhost\n"),
				new File[]{config("lib", "publish", "directory \"lib\""), config("closed", "", "directory \"lib\"")});
		remote = new RemoteMasterImpl(master, PORT);
	}

	@AfterClass
	public static void stopMaster() throws Exception {
		remote.close();
		master.close(-1);
	}

	@Test
	public void checkoutThenUpdateOnlyWhenTheMasterHasANewerBuild() throws Exception {
		File location = new File(dir.getRoot(), "deep");
		// The "deep" location keeps one subdirectory per environment, each holding that
		// environment's build files.
		assertEquals(0, updater("checkout", location.toString(), "127.0.0.1:" + PORT + ":lib:deep"));
		assertEquals("v1", read(location, "Linux_x86_64_64/out.txt"));
		assertEquals("win", read(location, "Windows_x86_32/out.txt"));
		// The marker comes from no build, so it shows whether an update left the location alone or
		// replaced it.
		File marker = new File(location, "marker");
		marker.createNewFile();

		assertEquals(0, updater("update", location.toString()));
		// No build newer than 1000 exists yet, so the update is expected not to touch the
		// location.
		assertTrue(marker.exists());

		store("lib", 2000, "Linux_x86_64_64", "v2");
		assertEquals(0, updater("update", location.toString()));
		assertEquals("v2", read(location, "Linux_x86_64_64/out.txt"));
		// Build 2000 makes the update rebuild the location, which drops the marker.
		assertFalse(marker.exists());
	}

	@Test
	public void osFilterSelectsTheEnvironments() throws Exception {
		File location = new File(dir.getRoot(), "flat");
		// With os=Windows only one environment is selected, and the "flat" layout puts its build
		// files at the location root.
		assertEquals(0, updater("checkout", location.toString(), "127.0.0.1:" + PORT + ":lib:flat:os=Windows"));
		assertEquals("win", read(location, "out.txt"));
		// Integer division maps revisions 1000..1999 to 1; build 1000 is the only stored build
		// with Windows_x86_32.
		assertEquals(1, new Updater("flat", location).getRevisionNumber() / 1000);
	}

	@Test
	public void refusesAnUnpublishedProjectAndAnIllegalCommand() throws Exception {
		// The "closed" project lacks the publish flag, so checkout is expected to exit with 1.
		assertEquals(1, updater("checkout", new File(dir.getRoot(), "closed").toString(), "127.0.0.1:" + PORT + ":closed:flat"));
		// "commit" is not an updater command, so the expected exit code is 1.
		assertEquals(1, updater("commit", new File(dir.getRoot(), "deep").toString()));
	}

	@Test
	public void masterMirrorsAnotherMastersBuildsAsSource() throws Exception {
		String url = "127.0.0.1:" + PORT + ":lib:flat:os=Linux";
		// a revision asked for before the first checkout leaves the location fresh
		CerberusRepository repository = new CerberusRepository(new File(dir.getRoot(), "repository"), "lib", url);
		// A location that has never been checked out reports revision 0.
		assertEquals(0, repository.getRevisionNumber(null));
		assertTrue(repository.update(null));
		// At least 1000, because the newest lib build is 1000 or 2000 depending on whether the
		// update test ran first.
		assertTrue(repository.getRevisionNumber(null) >= 1000);

		// The mirror's source is a cerberus repository over the same URL, so its sources are the
		// published build files.
		File config = config("mirror", "", "directory \"lib\" repository cerberus \"" + url + "\"");
		File data = new File(dir.getRoot(), "mirror-data");
		// A second master with its own data directory on PORT + 3; it reuses the addresses file
		// written by startMaster.
		try (Master mirror = new Master(PORT + 3, data, "127.0.0.1", new File(dir.getRoot(), "addresses"), new File[]{config})) {
			mirror.start();
			File source = new File(data, "mirror/repositories/lib/out.txt");
			// Polls up to 100 times at 100 ms, about 10 seconds, for the mirrored file to appear.
			for(int i = 0; i < 100 && !source.exists(); i++) Thread.sleep(100);
			// The content is "v1" or "v2" depending on which builds exist, so only the common
			// prefix is checked.
			assertTrue(Files.readString(source.toPath()).startsWith("v"));
			mirror.close(-1);
		}
	}

	/**
	 * Runs Main in a new JVM on this test's classpath with inherited stdio and returns its exit
	 * code, so a failing command cannot end the test JVM.
	 */
	private static int updater(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/**
	 * Example: store("lib", 2000, "Linux_x86_64_64", "v2") writes storage/2000/about with
	 * time=2000, Linux_x86_64_64/about with build=true and Linux_x86_64_64/build/out.txt
	 * containing "v2".
	 */
	private static void store(String project, long id, String env, String content) throws Exception {
		File build = new File(dir.getRoot(), "data/" + project + "/storage/" + id);
		file("data/" + project + "/storage/" + id + "/about", "time=" + id + "\nname=nightly\ntests=\nperformances=\n");
		file("data/" + project + "/storage/" + id + "/" + env + "/about", "build=true\n");
		new File(build, env + "/build").mkdirs();
		file("data/" + project + "/storage/" + id + "/" + env + "/build/out.txt", content);
	}

	/**
	 * Writes <name>.project with the flags after the project name and src as the body of the src
	 * block.
	 */
	private static File config(String name, String flags, String src) throws Exception {
		return file(name + ".project", "project \"" + name + "\" " + flags + " {\n src { " + src + " }\n working-directory \"lib\"\n"
				+ PLATFORMS + " tests { }\n performances { }\n schedules { }\n reactive-tests { }\n reactive-performances { }\n}\n");
	}

	/**
	 * Creates missing parent directories and overwrites an existing file.
	 */
	private static File file(String name, String content) throws Exception {
		File file = new File(dir.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		return file;
	}

	private static String read(File location, String name) throws Exception {
		return Files.readString(new File(location, name).toPath());
	}
}
