package at.jku.ssw.mevss.cerberus.ci.client.data;

import at.jku.ssw.mevss.cerberus.ci.client.renderer.Average;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The results of one metric of one benchmark run with one parameter, as read from the performance test's result files.
 */
public class BenchmarkMetricPerformance {

	private final String suite;
	private final String benchmark;
	private final String parameter;
	private final String metric;
	private final List<Double> results = Collections.synchronizedList(new ArrayList<>());

	public BenchmarkMetricPerformance(String suite, String benchmark, String parameter, String metric) {
		this.suite = suite;
		this.benchmark = benchmark;
		this.parameter = parameter;
		this.metric = metric;
	}

	public void reset() {
		results.clear();
	}

	public String getBenchmarkName() {
		return suite + " " + benchmark;
	}

	public String getParameter() {
		return parameter;
	}

	public void addResult(Double result) {
		results.add(result);
	}

	/**
	 * @return the median of the results, with the distances to the smallest and the largest result as errors; NaN if
	 *         there are no results
	 */
	public Average<Double> getMedianValue() {
		Double[] sorted;
		// A synchronized list must be locked by hand while it is streamed, or a concurrent add may
		// break the stream.
		synchronized (results) {
			sorted = results.stream().sorted().toArray(Double[]::new);
		}
		if (sorted.length == 0)
			return new Average<Double>(Double.NaN, 0.0);
		int middle = sorted.length / 2;
		// For 1, 2, 4, 9 the median is (2 + 4) / 2 = 3, with errors 3 - 1 = 2 and 9 - 3 = 6. For
		// 1, 2, 4 it is 2.
		double median = sorted.length % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
		return new Average<Double>(median, median - sorted[0], sorted[sorted.length - 1] - median);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BenchmarkMetricPerformance))
			return false;
		BenchmarkMetricPerformance other = (BenchmarkMetricPerformance) obj;
		// metric may be null, but the other fields must not be.
		return suite.equals(other.suite) && benchmark.equals(other.benchmark) && parameter.equals(other.parameter) && Objects.equals(metric, other.metric);
	}

	@Override
	public int hashCode() {
		return Objects.hash(suite, benchmark, parameter, metric);
	}
}
