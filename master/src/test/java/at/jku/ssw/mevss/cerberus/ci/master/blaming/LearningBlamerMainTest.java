/*
 * Runs LearningBlamerTest's main with no arguments; the test passes unless main throws.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import org.junit.Test;

public class LearningBlamerMainTest {

	@Test
	public void learningBlamerTestRuns() throws Exception {
		LearningBlamerTest.main(new String[0]);
	}
}
