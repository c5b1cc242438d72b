/*
 * Copies master/example into a temporary directory, starts a Wiser SMTP server, a master over the
 * copy's project, the master's RMI side on PORT and a slave connected to it, then acts as a client
 * through the CI_Master registry entry. awaitBuild polls the project until each build's result
 * appears. The second build runs on the same copy after Hello.java has been broken. The system
 * properties set here apply to the whole JVM and are not reset.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.master.Master;
import at.jku.ssw.mevss.cerberus.ci.master.RemoteMasterImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.stream.Stream;

import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Master and slave in one JVM on 127.0.0.1 over the master's example project: a task as the
 * client's Start dialog runs it (build, functional and performance test, stored results), then a failing build that is
 * blamed and mailed to an in-process SMTP server.
 */
public class EndToEndTest {
	/**
	 * Registry port for master and slave; the master itself uses PORT + 1, and SMTP_PORT is shared
	 * by the mail property and Wiser.
	 */
	private static final int PORT = 12300, SMTP_PORT = 12325;

	@Test(timeout = 240_000)
	public void taskBuildsTestsAndFailingBuildIsMailed() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
		System.setProperty("ci.slave.os", "Linux"); // the example's platform, whatever this machine is
		// The stored results are later looked up under Linux_x86_64_64.
		System.setProperty("ci.slave.arch", "amd64");
		System.setProperty("ci.slave.addresslength", "64");
		Path example = Path.of("..", "..", "..", "master", "example"); // the working directory is target/e2e
		Path dir = Files.createTempDirectory("cerberus-e2e");
		// Files.walk yields each directory before its entries, and Files.copy copies a directory
		// as an empty one, so folders exist before their files; the root maps to dir itself.
		try (Stream<Path> files = Files.walk(example)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, dir.resolve(example.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.copy(example.resolve("cerberus.version"), Path.of("cerberus.version"), StandardCopyOption.REPLACE_EXISTING);
		Wiser smtp = new Wiser();
		smtp.setHostname("127.0.0.1");
		smtp.setPort(SMTP_PORT);
		smtp.start();
		Master master = new Master(PORT + 1, dir.resolve("data").toFile(), "127.0.0.1", dir.resolve("addresses").toFile(),
				new File[] { dir.resolve("example.project").toFile() });
		// Resources close in reverse order, the slave before the RMI master; the master itself is
		// closed in finally.
		try (RemoteMasterImpl remoteMaster = new RemoteMasterImpl(master, PORT);
				RemoteSlaveImpl slave = new RemoteSlaveImpl("127.0.0.1", PORT, 1,
						new Slave(new Capability[] { Capability.BUILD, Capability.FUNCTIONAL_TEST, Capability.PERFORMANCE_TEST }))) {
			// Started only after the slave is connected.
			master.start();
			RemoteMaster remote = (RemoteMaster) LocateRegistry.getRegistry("127.0.0.1", PORT).lookup("CI_Master");
			RemoteProject project = remote.getProject("example");

			// Runs on all of the project's environments, asking for the functional test "hello"
			// and the performance test "speed".
			project.runTask("manual (test)", project.getEnvironments(), new String[] { "hello", "speed" }, false);
			// Waits until the build result and every test result are set.
			BuildInfo info = awaitBuild(project, 1, true);
			assertEquals(Boolean.TRUE, info.getBuildResult());
			assertEquals(Boolean.TRUE, info.getTestResults().get("hello"));
			// Like awaitBuild, this takes the first entry of getBuilds() as the newest build.
			File stored = new File(dir.toFile(), "data/example/storage/" + project.getBuilds()[0].getID() + "/Linux_x86_64_64");
			assertTrue(new File(stored, "build/Hello.class").exists());
			assertTrue(new File(stored, "tests/hello.log").exists());
			assertEquals(Boolean.TRUE, info.getPerformanceTestResults().get("speed")); // the asynchronous path:
			while (!master.getSlaveStore().isRegistered(slave.getID())) Thread.sleep(200); // uploaded, slave back
			// These files are expected only after the slave has come back, which the poll above
			// waits for.
			assertTrue(Files.readString(new File(stored, "performance/speed.data").toPath()).contains("run=succeeded"));
			assertTrue(Files.readString(new File(stored, "performance/speed/hello.result.best").toPath()).contains("time="));
			// A successful build sends no mail.
			assertEquals(0, smtp.getMessages().size());

			// Breaks the copied source so the next build fails; no tests are requested.
			Files.writeString(dir.resolve("src/Hello.java"), "public class Hello { syntax error }\n");
			project.runTask("manual (test)", project.getEnvironments(), new String[0], false);
			assertEquals(Boolean.FALSE, awaitBuild(project, 2, false).getBuildResult());
			// Waits up to 60 seconds; with no mail, get(0) throws and the test fails.
			long until = System.currentTimeMillis() + 60_000;
			while (smtp.getMessages().isEmpty() && System.currentTimeMillis() < until) Thread.sleep(200);
			WiserMessage mail = smtp.getMessages().get(0);
			// The receiver comes from the example's addresses file.
			assertEquals("admin@localhost", mail.getEnvelopeReceiver());
			assertEquals("Build error found", mail.getMimeMessage().getSubject());
			assertTrue(mail.getMimeMessage().getContent().toString().contains("Hello.java"));
		} finally {
			// Runs even after a failure, so the master and the SMTP port are released.
			master.close(-1);
			smtp.stop();
		}
	}

	// waits for the n-th build's result (and its test results if tests is set)
	private static BuildInfo awaitBuild(RemoteProject project, int n, boolean tests) throws Exception {
		// Gives up after 120 seconds, polling every 200 ms.
		long until = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < until) {
			BuildID[] builds = project.getBuilds();
			if (builds.length >= n) {
				BuildInfo info = project.getBuildInfo(builds[0]);
				// A null entry in either result map counts as not yet reported, so it keeps the
				// loop waiting.
				if (info != null && info.getBuildResult() != null && (!tests || !info.getTestResults().containsValue(null) && !info.getPerformanceTestResults().containsValue(null))) {
					return info;
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no result for build " + n);
	}
}
