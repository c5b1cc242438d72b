/*
 * Serializable snapshot of one build: its name, time, a Boolean build result that may be null, and
 * maps from test name to result for ordinary and performance tests. containsMore compares two
 * snapshots by how much result data they hold, and null map values are not counted as results.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class BuildInfo implements Serializable {
	
	private static final long serialVersionUID = -4535454773886357014L;
	
	
	private final String __name;
	private final Date __time;
	private final Boolean __build;
	private final Map<String, Boolean> __tests;
	private final Map<String, Boolean> __performanceTests;
	
	
	public BuildInfo(String name, Date time, Boolean build, Map<String, Boolean> tests, Map<String, Boolean> performanceTests) {
		this.__name = name;
		this.__time = time;
		this.__build = build;
		this.__tests = tests;
		this.__performanceTests = performanceTests;
	}
	
	
	public String getName() { return this.__name; }
	public Date getTime() { return this.__time; }
	public Boolean getBuildResult() { return this.__build; }
	public Map<String, Boolean> getTestResults() { return this.__tests; }
	public Map<String, Boolean> getPerformanceTestResults() { return this.__performanceTests; }
	
	
	/**
	 * True if only this snapshot has a build result, or if either map has more non-null results
	 * here than in other; for example, 3 non-null test results against 2 gives true even when
	 * other has a build result.
	 */
	public boolean containsMore(BuildInfo other) {
		// More if this one has a build result and the other one does not. Otherwise more if there are more test results.
		return (other.__build == null && this.__build != null) || this.__tests.values().stream().filter((r) -> r != null).count() > other.__tests.values().stream().filter((r) -> r != null).count()
				|| this.__performanceTests.values().stream().filter((r) -> r != null).count() > other.__performanceTests.values().stream().filter((r) -> r != null).count();
	}

}
