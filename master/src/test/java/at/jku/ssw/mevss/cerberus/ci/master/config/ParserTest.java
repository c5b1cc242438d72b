/*
 * Parses the example project file, and inline config texts through Scanner and Parser, and checks
 * the fields of the resulting ConfigProject and the row and column given in a syntax error.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class ParserTest {

	@Test
	public void parsesTheExampleConfig() throws IOException {
		ConfigProject config = ConfigProject.parseConfig(new File("example/example.project"));
		assertEquals("example", config.name);
		assertTrue(config.publish);
		// A relative source directory comes back as an absolute path resolved against the working
		// directory.
		assertEquals(new File("example/src").getAbsoluteFile(), new File(config.src[0].url));
		assertEquals("example", config.getWorkingConfigDirectory().name);
		assertArrayEquals(new String[] { "sh", "build.sh" }, config.platforms[0].buildCommand);
		assertEquals("hello", config.tests[0].name);
		assertEquals("speed", config.performances[0].name);
		assertEquals(2, config.schedules[0].hours);
		assertArrayEquals(new String[] { "hello" }, config.reactiveTests);
	}

	@Test
	public void keepsAnAbsoluteDirectoryUrl() throws IOException {
		// An absolute directory stays as written, and the entry's name is expected as "src".
		ConfigProject config = parse("project \"p\" { src { directory repository directory \"/abs/src\" } working-directory \"src\" "
				+ "platforms { } tests { } performances { } schedules { } reactive-tests { } reactive-performances { } }");
		assertEquals("/abs/src", config.src[0].url);
		assertEquals("src", config.src[0].name);
	}

	@Test
	public void reportsSyntaxErrorWithRowAndColumn() throws IOException {
		try {
			parse("project \"p\" {\n  src { }\n  platforms");
			fail();
		} catch (IOException e) {
			// Row 3, column 3 is where "platforms" starts after two spaces; the parser wanted
			// working-directory after src at that point.
			assertTrue(e.getMessage(), e.getMessage().endsWith("PLATFORMS \"platforms\" (expected WORKING_DIRECTORY) @ 3:3"));
		}
	}

	private static ConfigProject parse(String text) throws IOException {
		// Parser is closeable, so try-with-resources closes it and the Scanner after parsing.
		try (Parser parser = new Parser(new Scanner(new File("test.project"), new StringReader(text)))) {
			return parser.parse();
		}
	}
}
