/*
 * Pairs a test name with its outcome, where a null result means no outcome is known.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

public class TestResult {
	public final String name;
	public final Boolean result;

	public TestResult(String name) {
		this(name, null);
	}

	public TestResult(String name, Boolean result) {
		this.name = name;
		this.result = result;
	}
}
