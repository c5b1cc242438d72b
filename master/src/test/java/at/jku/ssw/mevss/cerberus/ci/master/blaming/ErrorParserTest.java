/*
 * Feeds single log lines to the javac, gcc and cl ErrorParsers and checks the file, line and
 * message of each BuildError they return, or null for a line in another compiler's format. A third
 * test stores one build whose logs in two environments hold no compiler message, and expects
 * Blamer.retrieveBuildErrors to give one "Unknown build error" per failed environment.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorParserTest {
	private static final BuildEnvironment LINUX = new BuildEnvironment("Linux", "x86_64", 64);
	private static final BuildEnvironment WINDOWS = new BuildEnvironment("Windows", "x86", 32);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Compares only file, line and message, not the full text.
	 */
	private static void assertError(String file, int line, String message, BuildError error) {
		assertEquals(file, error.file);
		assertEquals(line, error.line);
		assertEquals(message, error.message);
	}

	@Test
	public void javacGccAndClMessagesGiveFileLineAndMessage() {
		ErrorParser javac = new javacErrorParser(), gcc = new gccErrorParser(), cl = new clErrorParser();
		assertError("Hello.java", 3, "';' expected", javac.parse(LINUX, "Hello.java:3: error: ';' expected"));
		// Accepts Ant's [javac] prefix and warning lines; the message keeps its bracketed
		// category.
		assertError("/src/A.java", 12, "[unchecked] unchecked call", javac.parse(LINUX, "    [javac] /src/A.java:12: warning: [unchecked] unchecked call"));
		assertNull(javac.parse(LINUX, "BUILD FAILED"));
		// The column 5 is dropped; only file and line are kept.
		assertError("main.c", 7, "expected ';' before '}' token", gcc.parse(LINUX, "main.c:7:5: error: expected ';' before '}' token"));
		// The gcc parser rejects an Ant javac line even though its file:line: shape is similar.
		assertNull(gcc.parse(LINUX, "    [javac] /src/A.java:12: error: cannot find symbol"));
		// In cl's path, backslashes come back as slashes, and the message begins at the error
		// code.
		assertError("C:/src/main.cpp", 42, "C2065: 'x': undeclared identifier", cl.parse(WINDOWS, "C:\\src\\main.cpp(42) : error C2065: 'x': undeclared identifier"));
		assertNull(cl.parse(WINDOWS, "main.c:7:5: error: expected ';'"));
	}

	@Test
	public void javacAndGccMessagesOnAPathWithADriveGiveItsFileAndLine() {
		// The colon after the drive letter must not be taken as the file-line separator; unlike
		// cl's, these paths keep their backslashes.
		assertError("C:\\src\\A.java", 12, "cannot find symbol", new javacErrorParser().parse(WINDOWS, "C:\\src\\A.java:12: error: cannot find symbol"));
		assertError("C:\\src\\main.c", 7, "expected ';'", new gccErrorParser().parse(WINDOWS, "C:\\src\\main.c:7:5: error: expected ';'"));
	}

	@Test
	public void eachFailedEnvironmentWithoutParsableErrorsGetsAnUnknownBuildError() throws Exception {
		Storage storage = new Storage(folder.getRoot(), new BuildEnvironment[] { LINUX, WINDOWS }, -1, -1);
		// Build 1 covers both environments at src revision 1, with no tests or performances.
		storage.writeNewBuildMeta(1, Collections.singletonMap("src", 1L), "build", new BuildEnvironment[] { LINUX, WINDOWS }, new String[0], new String[0]);
		for (BuildEnvironment env : new BuildEnvironment[] { LINUX, WINDOWS }) {
			storage.writeBuildEntry(1, env, false);
			// make's own failure line matches none of the parsers.
			Files.writeString(storage.getBuildLogFile(1, env).toPath(), "make: *** [all] Error 1\n");
		}
		BuildError[] errors = new Blamer("test", storage, Collections.emptyMap()).retrieveBuildErrors(1);
		assertEquals(2, errors.length);
		for (BuildError error : errors) assertEquals("Unknown build error", error.full);
	}
}
