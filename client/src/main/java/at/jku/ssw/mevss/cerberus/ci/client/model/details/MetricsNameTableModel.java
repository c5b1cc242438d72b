/*
 * One-column table listing each distinct metric key found in a test's result files, in order of
 * discovery. It owns its own MetricResults and uses only the metricFound callback, which calls add
 * from the background worker. reset(test) stops any previous worker, clears both the model and the
 * results, and starts a daemon thread that fetches metadata, downloads and parses. Table events
 * are posted with invokeLater because changes happen off the event thread.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import at.jku.ssw.mevss.cerberus.ci.client.data.BenchmarkMetricPerformance;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MetricsNameTableModel extends AbstractTableModel implements TableModel, Closeable {

	private static final long serialVersionUID = 1L;

	/**
	 * metrics guards against duplicates; rows maps row index to name and stays dense from 0
	 * because add uses its size as the next key.
	 */
	private final Set<String> metrics;
	private final Map<Integer, String> rows;

	private MetricResults results;
	private Thread worker;

	private final MetricResults.MetricListener listener = new MetricResults.MetricListener() {

		@Override
		public void newParameter(String parameter) {
		}

		@Override
		public void newBenchmark(String benchmark) {
		}

		@Override
		public void newPerformance(BenchmarkMetricPerformance performance) {
		}

		@Override
		public void metricFound(String metric) {
			MetricsNameTableModel.this.add(metric);
		}

	};

	public MetricsNameTableModel(RemoteProjectAccess.CapabilityAccess access, BuildID id) {
		metrics = Collections.synchronizedSet(new HashSet<>());
		rows = Collections.synchronizedMap(new HashMap<>());
		results = new MetricResults(access, id);
		results.addListener(listener);
	}

	@Override
	public void close() {
		// stops the worker and deletes the downloaded files, as MetricsResultsTableModel does
		reset(null);
		clear();
		results.close();
	}

	public synchronized void clear() {
		metrics.clear();
		rows.clear();
		SwingUtilities.invokeLater(() -> fireTableDataChanged());
	}

	/**
	 * Synchronized so the check, the size-based index and the insert happen together; e.g. with
	 * three metrics stored the next new one gets row 3.
	 */
	public synchronized void add(final String metric) {
		if (metrics.contains(metric)) {
			return;
		}
		metrics.add(metric);
		final int row = rows.size();
		rows.put(row, metric);
		SwingUtilities.invokeLater(() -> fireTableRowsInserted(row, row));
	}

	@Override
	public synchronized void fireTableDataChanged() {
		super.fireTableDataChanged();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		return "Metric";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public Object getValueAt(int r, int c) {
		return rows.get(r);
	}

	public Object get(int selectedRow) {
		return getValueAt(selectedRow, 0);
	}

	/**
	 * null stops and clears everything; a test equal to the current one changes nothing; a
	 * different test stops the old worker, clears, and starts a new worker for the new test.
	 */
	public void reset(String selectedTestName) {
		// Computed before clearing, since results.clear(false) also resets the stored test.
		boolean testChanged = selectedTestName != null && !selectedTestName.equals(results.getTest());

		if (selectedTestName == null) {
			if (worker != null) {
				worker.interrupt();
				try {
					// join waits until the old worker has ended, so its callbacks cannot add rows
					// after the clear.
					worker.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				worker = null;
			}
			results.clear(false);
			metrics.clear();
			rows.clear();
			results.setTest(selectedTestName);
			SwingUtilities.invokeLater(() -> fireTableDataChanged());
			SwingUtilities.invokeLater(() -> fireTableStructureChanged());
		} else if (testChanged) {
			if (worker != null) {
				worker.interrupt();
				try {
					worker.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				worker = null;
			}
			results.clear(false);
			metrics.clear();
			rows.clear();
			results.setTest(selectedTestName);
			SwingUtilities.invokeLater(() -> fireTableDataChanged());
			SwingUtilities.invokeLater(() -> fireTableStructureChanged());

			// Steps run in the order MetricResults requires: metadata first, then download, then
			// parsing.
			worker = new Thread(() -> {
				results.fillMetaData();
				results.downloadFolder();
				try {
					results.parseDownloadFolder();
				} catch (IOException e) {
					Errors.show(null, "Error", "The metrics of " + selectedTestName + " could not be read!", e);
				}
			});
			worker.setDaemon(true);
		}
		// only a freshly created worker may be started
		if (testChanged && worker != null) {
			worker.start();
		}
	}
}
