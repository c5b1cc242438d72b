/*
 * Drives the terminal front end against a live master that serves the example project from a
 * temporary folder and holds one manual build, 7. Standard input is swapped for a script of
 * commands, and Main.main runs until quit. The captured output must echo each command, show the
 * host-and-port prompt, list the nightly schedule and the stored build, and report the unknown
 * command. The standard streams are restored in finally.
 */
package at.jku.ssw.mevss.cerberus.ci.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.master.Master;
import at.jku.ssw.mevss.cerberus.ci.master.RemoteMasterImpl;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	private static final int PORT = 21020;

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void answersEveryCommandOfTheMaster() throws Exception {
		File example = new File("../master/example");
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (Master master = new Master(PORT + 1, data.getRoot(), "127.0.0.1", new File(example, "addresses"),
				new File[] { new File(example, "example.project") });
				RemoteMasterImpl remote = new RemoteMasterImpl(master, PORT)) {
			Storage storage = master.getProject("example").getStorage();
			storage.writeNewBuildMeta(7, Collections.emptyMap(), "manual", storage.getEnvironments(), new String[0], new String[0]);
			storage.writeBuildEntry(7, storage.getEnvironments()[0], true);

			System.setIn(new ByteArrayInputStream(("dump-slaves\ndump-schedule example\ndump-storage example\n"
					+ "delete-build example 7\nfoo\nquit\n").getBytes()));
			System.setOut(new PrintStream(output, true));
			// Reads the scripted commands from the replaced standard input and returns after quit.
			Main.main(new String[] { "127.0.0.1", String.valueOf(PORT) });
			System.setOut(out);

			String text = output.toString();
			assertTrue(text, text.contains("Executing: dump-slaves\n\n127.0.0.1:" + PORT + "$ "));
			assertTrue(text, text.matches("(?s).*Executing: dump-schedule example\n[^\n]* nightly\n.*"));
			assertTrue(text, text.contains("Executing: dump-storage example\n7:\n\tLinux x86_64 64: true\n"));
			assertTrue(text, text.contains("unknown command: foo"));
			// delete-build removed build 7, the only build, so storage lists none.
			assertArrayEquals(new long[0], storage.getBuilds());
			// Blocks until quit has closed the master.
			master.join(); // returns once quit has closed the master
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
	}
}
