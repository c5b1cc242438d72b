/*
 * Execution outcomes, each named by a type (run or test) and a result word as they appear in data
 * lines. from finds the constant for a pair, asBoolean reduces it to pass, fail or undecided, and
 * toString shows the type and the result together.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import java.util.stream.Stream;

public enum ExecutionResult {
	RUN_SUCCEEDED("succeeded", "run"), 
	RUN_CRASHED("crashed", "run"), 
	RUN_FAILED("failed", "run"), 
	RUN_TIMEOUT("timeout", "run"), 
	RUN_CRASHED_WITH_KNOWN_BUG("crashed_with_known_bug", "run"),
	TEST_SUCCEEDED("succeeded", "test"), 
	TEST_CRASHED("crashed", "test"), 
	TEST_FAILED("failed", "test"), 
	TEST_TIMEOUT("timeout", "test"), 
	TEST_CRASHED_WITH_KNOWN_BUG("crashed_with_known_bug", "test"),
	TEST_UNABLE("unable", "test");
	
	private String result;
	private String type;
	
	private ExecutionResult(String result, String type) {
		this.result = result;
		this.type = type;
	}
	
	public static ExecutionResult from(String type, String result) {
		// When no constant matches, get throws NoSuchElementException; for example, ("run",
		// "unable") matches nothing because only the test type has unable.
		return Stream.of(values()).filter(e -> e.type.equals(type) && e.result.equals(result)).findFirst().get();
	}
	
	/**
	 * Null marks an outcome that counts as neither pass nor fail. RUN_FAILED falls in this group,
	 * while TEST_FAILED is false.
	 */
	public Boolean asBoolean() {
		switch (this) {
		case RUN_SUCCEEDED:
		case TEST_SUCCEEDED:
			return true;
		case RUN_TIMEOUT:
		case TEST_TIMEOUT:
		case RUN_CRASHED:
		case TEST_CRASHED:
		case TEST_FAILED:
			return false;
		case RUN_FAILED:
		case RUN_CRASHED_WITH_KNOWN_BUG:
		case TEST_CRASHED_WITH_KNOWN_BUG:
		case TEST_UNABLE:
			return null;
		default:
			throw new IllegalArgumentException("Combination of type and result invalid");
		}
	}
	
	@Override
	public String toString() {
		// For example, TEST_TIMEOUT prints as "test: timeout".
		return (type != null && type.length() > 0 ? type + ": " : "") + result;
	}
	
}
