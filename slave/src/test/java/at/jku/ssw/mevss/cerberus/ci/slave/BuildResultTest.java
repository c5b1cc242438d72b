/*
 * Runs one remembered performance-test action with every directory inside the temporary folder,
 * then scans the JVM's open descriptors to check that none still points into that folder.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import static org.junit.Assert.assertFalse;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildResultTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// an action whose result is remembered writes its .log and .data files and must leave none of them open
	@Test
	public void aRememberedActionClosesItsLogAndDataFiles() throws IOException {
		File dir = folder.getRoot();
		new BuildResult(Logger.getLogger("test"), dir, dir, new SlaveStorage(dir + "/data"), () -> {})
				.executeActionAndRememberResult("p", 1L, Capability.PERFORMANCE_TEST, "speed", new String[] { "true" });
		// Linux only: every entry is a link to a file this JVM holds open; entries closed during
		// the scan cannot be read and are skipped.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					assertFalse(Files.readSymbolicLink(fd).startsWith(dir.getCanonicalPath()));
				} catch (IOException closedMeanwhile) {
				}
			}
		}
	}
}
