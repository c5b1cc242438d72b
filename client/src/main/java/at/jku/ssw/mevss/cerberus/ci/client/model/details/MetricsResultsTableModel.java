/*
 * Table of the selected metric with columns Suite, Benchmark and one column per parameter, and one
 * row per benchmark. It owns a MetricResults and turns its callbacks into row, column and cell
 * events posted with invokeLater. reset(test, metric, force) chooses between a full download and
 * reparsing files already present, using a daemon worker. Display options divide values by another
 * parameter's column and show percentages, or show the whole Average with error bounds.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import at.jku.ssw.mevss.cerberus.ci.client.data.BenchmarkMetricPerformance;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.Average;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.Percentage;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.io.Closeable;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MetricsResultsTableModel extends AbstractTableModel implements TableModel, Closeable {

	private static final long serialVersionUID = 1L;

	private final MetricResults results;
	private String normalizeColumn;
	private boolean errorsEnabled;
	private boolean integersOnly;

	private Thread worker;

	private final MetricResults.MetricListener listener = new MetricResults.MetricListener() {

		@Override
		public void newParameter(String parameter) {
			SwingUtilities.invokeLater(() -> fireTableStructureChanged());
		}

		@Override
		public void newBenchmark(String benchmark) {
			// The index is looked up now because the list may grow before the posted event runs.
			final int index = results.getBenchmarks().indexOf(benchmark);
			SwingUtilities.invokeLater(() -> fireTableRowsInserted(index, index));
		}

		@Override
		public void newPerformance(BenchmarkMetricPerformance performance) {
			final int row = results.getBenchmarks().indexOf(performance.getBenchmarkName());
			// parameter columns start after the suite and benchmark columns
			final int col = 2 + results.getParameters().indexOf(performance.getParameter());
			SwingUtilities.invokeLater(() -> fireTableCellUpdated(row, col));
		}

		@Override
		public void metricFound(String metric) {
		}

	};

	public MetricsResultsTableModel(RemoteProjectAccess.CapabilityAccess access, BuildID id) {
		worker = null;
		results = new MetricResults(access, id);
		results.addListener(listener);
	}

	public String getNormalizedColumn() {
		return normalizeColumn;
	}

	public boolean getErrorsEnabled() {
		return errorsEnabled;
	}

	/**
	 * integersOnly is set back to true so getValueAt checks the normalized values again.
	 */
	public void normalizeColumn(String title) {
		this.normalizeColumn = title;
		this.integersOnly = true;
		SwingUtilities.invokeLater(() -> fireTableDataChanged());
	}

	public void enableErrors(boolean errorsEnabled) {
		this.errorsEnabled = errorsEnabled;
		SwingUtilities.invokeLater(() -> fireTableDataChanged());
	}

	@Override
	public void close() {
		clear(false);
		results.close();
	}

	/**
	 * Joining the worker first keeps it from writing into results while they are cleared; with
	 * keepMetaData rows and columns stay and only values are reset.
	 */
	private synchronized void clear(boolean keepMetaData) {
		if (worker != null) {
			worker.interrupt();
			try {
				worker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			worker = null;
		}
		results.clear(keepMetaData);
		this.normalizeColumn = null;
		this.integersOnly = true;
		SwingUtilities.invokeLater(() -> fireTableDataChanged());
		SwingUtilities.invokeLater(() -> fireTableStructureChanged());
	}

	/**
	 * A change of metric alone keeps metadata and reparses the downloaded files, a change of test
	 * fetches everything again, and force reparses even when nothing changed. The worker is
	 * created before setTest and setMetric but started after them, so it reads the new values.
	 */
	public synchronized void reset(String test, String metric, boolean force) throws InterruptedException {
		boolean testChanged = test != null && !test.equals(results.getTest());
		boolean metricChanged = metric != null && !metric.equals(results.getMetric());

		if (test == null) {
			clear(false);
		} else {
			if (!force && !testChanged && !metricChanged) {
				return;
			}

			clear(!testChanged);
			worker = new Thread(() -> {
				try {
					if (testChanged) {
						results.fillMetaData();
						results.downloadFolder();
					}
					results.parseDownloadFolder();
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			});
			worker.setDaemon(true);
		}
		results.setTest(test);
		results.setMetric(metric);

		if (worker != null) {
			worker.start();
		}
	}

	@Override
	public int getColumnCount() {
		return 2 + results.getParameters().size();
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "Suite";
		case 1:
			return "Benchmark";
		default:
			return results.getParameters().get(column - 2);
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Example: without normalization or errors a parameter column is Long while every value
		// read is integral, otherwise Double; with errors it is Average; normalized without errors
		// it is Percentage.
		return column < 2 ? String.class : normalizeColumn == null && !errorsEnabled ? (integersOnly ? Long.class : Double.class) : errorsEnabled ? Average.class : Percentage.class;
	}

	@Override
	public int getRowCount() {
		return results.getBenchmarks().size();
	}

	@Override
	public Object getValueAt(int r, int c) {
		String benchmark = results.getBenchmarks().get(r);
		switch (c) {
		case 0:
			// The joined name is split at its first space, e.g. "suiteA bench1" gives "suiteA" and
			// "bench1".
			return benchmark.substring(0, benchmark.indexOf(' '));
		case 1:
			return benchmark.substring(benchmark.indexOf(' ') + 1, benchmark.length());
		default:
			String parameter = results.getParameters().get(c - 2);

			Average<?> result = getValue(benchmark, parameter);
			if (Double.isNaN(result.value.doubleValue())) {
				return null;
			}

			if (normalizeColumn != null) {
				Average<Double> reference = getValue(benchmark, normalizeColumn);
				// A missing or zero reference gives an empty cell instead of a division by zero.
				if (Double.isNaN(reference.value.doubleValue()) || reference.value.doubleValue() == 0) {
					return null;
				}
				// Example: value 50 against reference 200 gives 0.25, and both error bounds are
				// divided by the same 200.
				result = new Average<Double>(result.value.doubleValue() / reference.value.doubleValue(), result.errorDown.doubleValue() / reference.value.doubleValue(),
						result.errorUp.doubleValue() / reference.value.doubleValue());
			}

			// integersOnly starts true and turns false at the first non-integral value read, e.g.
			// 2.5; a full refresh is then posted so the column class becomes Double and cells
			// already shown are read again. Only normalizeColumn and clear set it back to true.
			if (integersOnly) {
				integersOnly = result.value.doubleValue() == result.value.longValue();
				if (!integersOnly) {
					SwingUtilities.invokeLater(() -> fireTableDataChanged());
				}
			}
			if (integersOnly) {
				// longValue truncates the error bounds as well as the value.
				result = new Average<Long>(result.value.longValue(), result.errorDown.longValue(), result.errorUp.longValue());
			}

			if (normalizeColumn != null) {
				result = new Average<>(new Percentage(result.value), new Percentage(result.errorDown), new Percentage(result.errorUp));
			}

			if (errorsEnabled) {
				return result;
			} else {
				return result.value;
			}
		}
	}

	private Average<Double> getValue(String benchmark, String parameter) {
		return results.getValue(benchmark, parameter);
	}

}
