/*
 * Tests Master. The first test starts a master from the example config, binds its RMI front at
 * PORT and queries it through a registry lookup. The second test checks that a config file
 * rewritten into unparseable text leaves the loaded project in place. It detects the failed reload
 * by counting down a latch when the "could not reload project" record reaches the
 * "cerberus.master" logger, and it removes that handler in finally.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;

import java.io.File;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterTest {
	private static final int PORT = 21010;

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void answersOverRmiFromTheExampleConfig() throws Exception {
		// The file server runs on PORT + 1 and the registry on PORT; getFileServerPort must report
		// the former.
		try (Master master = new Master(PORT + 1, data.getRoot(), "127.0.0.1", new File("example/addresses"),
				new File[] { new File("example/example.project") });
				RemoteMasterImpl remote = new RemoteMasterImpl(master, PORT)) {
			RemoteMaster client = (RemoteMaster) LocateRegistry.getRegistry("127.0.0.1", PORT).lookup("CI_Master");
			assertArrayEquals(new String[] { "example" }, client.getProjects());
			assertEquals("example", client.getProject("example").getName());
			// An unknown project name yields null, not an exception.
			assertNull(client.getProject("nothing"));
			assertEquals(PORT + 1, client.getFileServerPort());
		}
	}

	@Test
	public void keepsTheProjectWhenItsChangedConfigDoesNotParse() throws Exception {
		File config = data.newFile("p.project");
		Files.write(config.toPath(), ("project \"p\" { src { directory \"p\" } working-directory \"p\" platforms { } tests { } performances { } "
				+ "schedules { } reactive-tests { } reactive-performances { } }").getBytes());
		CountDownLatch reloaded = new CountDownLatch(1);
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if ("could not reload project".equals(record.getMessage())) reloaded.countDown();
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("cerberus.master").addHandler(handler);
		try (Master master = new Master(PORT + 2, data.newFolder("data"), "127.0.0.1", new File("example/addresses"), new File[] { config })) {
			Files.write(config.toPath(), "project \"p\" {".getBytes()); // saved half-way
			// Moves the file's modification time 2000 ms past the loaded project's revision so the
			// master treats the file as changed and parses the half-written text.
			config.setLastModified(master.getProject("p").getRevision() + 2000);
			master.start(); // reloads the changed config at once
			// Bounds the wait for the failed reload to 30 seconds.
			assertTrue(reloaded.await(30, TimeUnit.SECONDS));
			assertNotNull(master.getProject("p"));
			master.getProject("p").waitForIdle(); // a project closed while it updates its repositories sleeps before it ends
		} finally {
			Logger.getLogger("cerberus.master").removeHandler(handler);
		}
	}
}
