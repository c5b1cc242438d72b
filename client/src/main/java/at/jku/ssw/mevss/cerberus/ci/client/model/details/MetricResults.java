/*
 * Collects, for one build and one selected test, a performance record per suite, benchmark and
 * parameter, plus the values of one selected metric. fillMetaData streams the remote .data file
 * through parseDataFileLine, which registers parameters, "suite benchmark" names and performance
 * records and notifies listeners of each new one. downloadFolder then fetches the .log and .result
 * files into a temporary directory, and parseDownloadFolder adds values of the selected metric to
 * the matching records. The three calls must run in that order after setTest and setMetric,
 * because parsing only looks up records created from the .data file. The lists are
 * CopyOnWriteArrayList, so other threads can iterate them while a worker appends.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import at.jku.ssw.mevss.cerberus.ci.client.Client;
import at.jku.ssw.mevss.cerberus.ci.client.data.BenchmarkMetricPerformance;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.Average;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class MetricResults {

	/**
	 * Callbacks run on whatever thread is parsing, which in the table models is a background
	 * worker, so implementations must move Swing work onto the event thread themselves.
	 */
	public interface MetricListener {

		void newParameter(String parameter);

		void newBenchmark(String benchmark);

		void newPerformance(BenchmarkMetricPerformance performance);

		void metricFound(String metric);
	}

	/**
	 * One record per suite, benchmark and parameter combination; duplicates are detected with
	 * contains, so they depend on BenchmarkMetricPerformance.equals.
	 */
	private final CopyOnWriteArrayList<BenchmarkMetricPerformance> performances = new CopyOnWriteArrayList<BenchmarkMetricPerformance>();
	/**
	 * Entries are "suite benchmark" joined by one space, in order of discovery, which is also the
	 * row order of the results table.
	 */
	private final CopyOnWriteArrayList<String> benchmarks = new CopyOnWriteArrayList<String>();
	private final CopyOnWriteArrayList<String> parameters = new CopyOnWriteArrayList<String>();

	private final CopyOnWriteArrayList<MetricListener> listener = new CopyOnWriteArrayList<MetricListener>();

	/**
	 * Both are null after clear(false) until set again; test selects what is fetched, metric
	 * selects which result keys are kept.
	 */
	private String test;
	private String metric;

	private final File downloadFolder;
	private final BuildID id;
	private final RemoteProjectAccess.CapabilityAccess access;

	private final Logger LOGGER = Logger.getLogger(getClass().getSimpleName());
	

	/**
	 * If the temporary directory cannot be created, an error dialog is shown and downloadFolder
	 * stays null; clear and close then skip deleting files.
	 */
	public MetricResults(RemoteProjectAccess.CapabilityAccess access, BuildID id) {
		this.id = id;
		this.access = access;
		File folder = null;
		try {
			folder = FileUtil.createTemporaryDirectory();
		} catch (IOException e) {
			Errors.show(null, "Metrics download folder could not be created", "Please try again", e);
		}
		this.downloadFolder = folder;
	}

	public void addListener(MetricListener l) {
		this.listener.add(l);
	}

	public void removeListener(MetricListener l) {
		this.listener.remove(l);
	}

	/**
	 * With keepMetaData the names, parameters and downloaded files stay and only the collected
	 * values are reset, so another metric can be parsed from the same files; otherwise everything
	 * is forgotten and the download folder is emptied but kept.
	 */
	public void clear(boolean keepMetaData) {
		if (keepMetaData) {
			performances.stream().forEach(p -> p.reset());
		} else {
			this.test = null;
			this.metric = null;
			this.benchmarks.clear();
			this.parameters.clear();
			this.performances.clear();
			if (downloadFolder != null) {
				Arrays.stream(downloadFolder.listFiles()).forEach(FileUtil::deleteTree);
			}
		}
	}

	public void close() {
		if (downloadFolder != null) {
			FileUtil.deleteTree(downloadFolder);
		}
		this.listener.clear();
	}

	public void fillMetaData() {
		access.getData(id, test, this::parseDataFileLine, true, true);
	}

	public void downloadFolder() {
		access.getDirectory(id, test, downloadFolder, ".log", ".result.best", ".result.global");
	}


	/**
	 * Example: "suiteA;bench1;<default>" gives suite "suiteA", benchmark "bench1", parameter ""
	 * and name "suiteA bench1"; a line with fewer than three tokens throws, and any failure just
	 * logs the line and skips it.
	 */
	private void parseDataFileLine(String line) {
		if (line == null || line.length() == 0) {
			return;
		}
		try {
			// A semicolon is used when present, otherwise a comma.
			String separator = line.contains(";") ? ";" : ",";
			String[] tokens = line.split(separator);
			String suite = tokens[0];
			String benchmark = tokens[1];
			String parameter = tokens[2].equals("<default>") ? "" : tokens[2];
			String benchmarkName = suite + " " + benchmark;

			// create benchmark metric performance
			BenchmarkMetricPerformance pBenchmark = new BenchmarkMetricPerformance(suite, benchmark, parameter, metric);

			// add parameter if not found already
			if (!parameters.contains(parameter)) {
				parameters.add(parameter);
				listener.forEach(x -> x.newParameter(parameter));
			}

			// add benchmark if not found already
			if (!benchmarks.contains(benchmarkName)) {
				benchmarks.add(benchmarkName);
				listener.forEach(x -> x.newBenchmark(benchmarkName));
			}

			// add the benchmark performance metric data if not found already
			if (!performances.contains(pBenchmark)) {
				performances.add(pBenchmark);
				listener.forEach(x -> x.newPerformance(pBenchmark));
			}
		} catch (Throwable t) {
			LOGGER.warning("Line could not be parsed in .data file.\n\"" + line + "\"");
		}
	}

	/**
	 * Each .log file names its suite, benchmark and parameters in key=value lines, and the last
	 * matching line wins; a file lacking one of the three is skipped with a warning.
	 */
	public void parseDownloadFolder() throws IOException {
		int logFileNr = 0;
		List<File> logFiles = Client.listf(downloadFolder, ".log");
		for (File logFile : logFiles) {
			logFileNr++;
			LOGGER.fine("Log file #" + logFileNr + "(" + logFile + ")");

			String suite = null;
			String benchmarkName = null;
			String parameter = null;

			try (BufferedReader br = new BufferedReader(new FileReader(logFile))) {
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					if (line.startsWith("suite")) {
						suite = line.substring("suite=".length());
					}
					if (line.startsWith("benchmark")) {
						benchmarkName = line.substring("benchmark=".length());
					}
					if (line.startsWith("parameters")) {
						parameter = line.substring("parameters=".length());
					}
				}
			}

			if (suite == null || benchmarkName == null || parameter == null) {
				LOGGER.warning(".log file has incorrect format!");
				continue;
			}
			final String fullBenchmarkName = suite + " " + benchmarkName;
			String localParameters = parameter;
			// The log's parameter string is compared as read, against the parameter stored from
			// the .data file.
			BenchmarkMetricPerformance performance = performances.stream().filter(x -> x.getBenchmarkName().equals(fullBenchmarkName) && x.getParameter().equals(localParameters)).findAny().orElse(null);
			if (performance == null) {
				LOGGER.warning("Benchmark performance not found but should exist!");
				assert (false);
				continue;
			}

			// open metric result file
			int resultFileNr = 0;
			for (String extension : new String[] { ".result.best", ".result.global" }) {
				resultFileNr++;
				LOGGER.fine("Result file #" + resultFileNr);
				// The result files share the log's base name, e.g. /tmp/d/run1.log leads to
				// /tmp/d/run1.result.best and /tmp/d/run1.result.global; a missing one is skipped.
				String resultFilePath = logFile.getAbsolutePath().substring(0, logFile.getAbsolutePath().length() - ".log".length()) + extension;
				File resultFile = new File(resultFilePath);
				if (resultFile.exists()) {
					try (BufferedReader br = new BufferedReader(new FileReader(resultFile))) {
						for (String line = br.readLine(); line != null; line = br.readLine()) {
							line = line.trim();
							// Lines starting with # are comments in result files.
							if (line.startsWith("#"))
								continue;

							// get metric key and value
							int splitIndex = line.indexOf('=');
							if (splitIndex < 0) {
								LOGGER.warning("Unparsable line (without \"=\") found: \"" + line + "\"");
								continue;
							}
							// Every key is reported through metricFound, not only the selected
							// metric, so a listener can gather all metric names.
							String metric = line.substring(0, splitIndex);
							listener.forEach(x -> x.metricFound(metric));
							if (metric.equals(this.metric)) {
								// An empty value adds nothing but listeners are still notified; a
								// non-numeric value throws NumberFormatException out of this
								// method and ends the parse.
								String metricValueString = line.substring(metric.length() + 1);
								if (metricValueString.length() > 0) {
									Double val = Double.parseDouble(metricValueString);
									performance.addResult(val);
								}
								listener.forEach(x -> x.newPerformance(performance));
							}

						}
					}
				}

			}

		}
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public void setTest(String test) {
		this.test = test;
	}

	public String getTest() {
		return test;
	}

	public String getMetric() {
		return metric;
	}

	/**
	 * The getters return the live lists, so callers see later additions.
	 */
	public List<String> getParameters() {
		return parameters;
	}

	public List<String> getBenchmarks() {
		return benchmarks;
	}

	public List<BenchmarkMetricPerformance> getPerformances() {
		return performances;
	}

	/**
	 * benchmark must be the joined "suite benchmark" name; an unknown combination yields NaN with
	 * zero error, which the results table turns into an empty cell.
	 */
	public Average<Double> getValue(String benchmark, String parameter) {
		BenchmarkMetricPerformance performance = getPerformances().stream().filter(x -> x.getBenchmarkName().equals(benchmark) && x.getParameter().equals(parameter)).findFirst().orElse(null);
		if (performance == null) {
			return new Average<Double>(Double.NaN, 0.0);
		} else {
			return performance.getMedianValue();
		}
	}

}
