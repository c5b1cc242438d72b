/*
 * Collects the results of one test of a build by passing its data lines through parse. This builds
 * a grid with benchmarks as rows and parameters as columns, where each cell holds every execution
 * result seen for that pair. reset asks the capability access to deliver the lines to parse, and
 * clear empties the grid between runs. Each new parameter, each new benchmark and each result is
 * announced to the listeners. A line that cannot be parsed is logged and skipped.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class ActionResults {

	private final RemoteProjectAccess.CapabilityAccess access;
	private final BuildID id;
	private final Logger LOGGER;
	
	private final List<String> benchmarks;
	private final List<String> parameters;
	private final CopyOnWriteArrayList<ActionListener> listener;
	private final Map<String, Map<String, ExecutionResult[]>> values; 
	
	public ActionResults(RemoteProjectAccess.CapabilityAccess access, BuildID id) {
		this.access = access;
		this.id = id;
		LOGGER = Logger.getLogger(getClass().getSimpleName());
		// filled by the worker while the table reads them
		benchmarks = new CopyOnWriteArrayList<>();
		parameters = new CopyOnWriteArrayList<>();
		values = new ConcurrentHashMap<>();
		listener = new CopyOnWriteArrayList<>();
	}
	
	public void clear() {
		benchmarks.clear();
		parameters.clear();
		values.clear();
	}
	
	public void reset(String test, boolean endReadingOnTimeout) {
		access.getData(id, test, this::parse, endReadingOnTimeout, true);
	}
	
	private void parse(String line) {
		if (line == null || line.length() == 0) return;
		
		try {
			// line format: suite, benchmark, parameter[, type=result]
			String splitter = line.contains(";") ? ";" : ",";
			String[] tokens = line.split(splitter);
			
			// Suite and benchmark are joined with one space into a row key; the table model splits
			// it at the first space again.
			String benchmark = tokens[0] + " " + tokens[1];
			// The <default> parameter becomes the column named by the empty string.
			String parameter = tokens[2].equals("<default>") ? "" : tokens[2];
			String resultToken = tokens.length >= 4 ? tokens[3] : null;
			// For a token such as "test=succeeded", type is "test" and result is "succeeded"; a
			// token without '=' throws here and the catch below handles it.
			String type = resultToken != null ? resultToken.substring(0, resultToken.indexOf('=')) : null;
			String result = resultToken != null ? resultToken.substring(resultToken.indexOf('=') + 1, resultToken.length()) : null;
			
			// Parameters and benchmarks are recorded even from lines with no result token, so they
			// show up as empty cells.
			if (!parameters.contains(parameter)) {
				parameters.add(parameter);
				listener.forEach(l -> l.newParameter(parameter));
			}
			
			if (!benchmarks.contains(benchmark)) {
				benchmarks.add(benchmark);
				listener.forEach(l -> l.newBenchmark(benchmark));				
			}
					
			if (result != null) {
				Map<String, ExecutionResult[]> row = values.get(benchmark);
				if (row == null) {
					row = new ConcurrentHashMap<>();
					values.put(benchmark, row);
				}

				ExecutionResult[] value = row.get(parameter);
				if (value == null)
					value = new ExecutionResult[0];

				// merge is passed the cell's existing results and then the new one, and the merged
				// array replaces the cell's entry.
				value = ArraysUtil.merge(ExecutionResult.class, new ExecutionResult[][] { value, { ExecutionResult.from(type, result) } });
				row.put(parameter, value);
				
				listener.forEach(l -> l.newResult(benchmark, parameter));
			}
		} catch (Throwable t) {
			LOGGER.warning("Line could not be parsed in .data file.\n\"" + line + "\"");
		}
	}
	
	public List<String> getBenchmarks() {
		return benchmarks;
	}
	
	public List<String> getParameters() {
		return parameters;
	}
	
	public Map<String, ExecutionResult[]> getResultsFor(String benchmark) {
		return values.get(benchmark);
	}
	
	public static interface ActionListener {
		void newParameter(String parameter);
		void newBenchmark(String benchmark);
		void newResult(String benchmark, String parameter);
	}
	
	public void addListener(ActionListener l) {
		listener.add(l);
	}
	
}
