/*
 * Swing table model over an ActionResults grid: suite and benchmark columns come first, then one
 * column per parameter, with one row per benchmark and arrays of execution results in the cells.
 * reset stops any earlier loader thread, clears the grid and starts a daemon thread that reads the
 * chosen test's data. close is a reset with no test. Parsing runs on the loader thread, so the
 * listener posts each table event to the Swing event thread.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ActionResultsTableModel extends AbstractTableModel implements TableModel, Closeable {
	private static final long serialVersionUID = -3489413296254704175L;
	
	private final ActionResults results;
	
	private Thread worker; 
	
	private final ActionResults.ActionListener listener = new ActionResults.ActionListener() {
		@Override
		public void newParameter(String parameter) {
			// A new parameter adds a column, so both a structure change and a data change are
			// posted.
			SwingUtilities.invokeLater(() -> fireTableStructureChanged());
			SwingUtilities.invokeLater(() -> fireTableDataChanged());
		}
		
		@Override
		public void newBenchmark(String benchmark) {
			// The index is taken on the loader thread, when the event arrives, not when the posted
			// event runs.
			final int index = results.getBenchmarks().indexOf(benchmark);
			SwingUtilities.invokeLater(() -> fireTableRowsInserted(index, index));
		}
		
		@Override
		public void newResult(String benchmark, String parameter) {
			final int rowId = results.getBenchmarks().indexOf(benchmark);
			// Adds 2 to skip the suite and benchmark columns, so the first parameter maps to
			// column 2.
			final int colId = results.getParameters().indexOf(parameter) + 2;
			SwingUtilities.invokeLater(() -> fireTableCellUpdated(rowId, colId));
			SwingUtilities.invokeLater(() -> fireTableRowsUpdated(rowId, rowId));
		}
	};
	
	public ActionResultsTableModel(RemoteProjectAccess.CapabilityAccess access, BuildID id) {
		worker = null;
		results = new ActionResults(access, id);
		results.addListener(listener);
	}

	@Override
	public void close() throws IOException {
		try {
			reset(null);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}
	
	public void reset(String test) throws IOException, InterruptedException {
		// join waits until the earlier loader thread has ended, before the grid is cleared.
		if (worker != null) {
			worker.interrupt();
			worker.join();
		}
		
		results.clear();
		if (test != null) {
			// The loader passes false as endReadingOnTimeout.
			worker = new Thread(() -> results.reset(test, false));
			worker.setDaemon(true);
			worker.start();
		}
		
		SwingUtilities.invokeLater(() -> fireTableStructureChanged());
		SwingUtilities.invokeLater(() -> fireTableDataChanged());
	}
	
	@Override
	public int getColumnCount() {
		return 2 + results.getParameters().size();
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
			case 0: return "Suite";
			case 1: return "Benchmark";
			default: return results.getParameters().get(column - 2);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		return column < 2 ? String.class : ExecutionResult[].class;
	}
	
	@Override
	public int getRowCount() {
		return results.getBenchmarks().size();
	}
	
	@Override
	public Object getValueAt(int r, int c) {
		String benchmark = results.getBenchmarks().get(r);
		switch (c) {
			// For the key "suiteA bench1", column 0 gives "suiteA" and column 1 gives "bench1".
			case 0: return benchmark.substring(0, benchmark.indexOf(' '));
			case 1: return benchmark.substring(benchmark.indexOf(' ') + 1, benchmark.length());
			default: {
				Map<String, ExecutionResult[]> row = results.getResultsFor(benchmark);
				// A benchmark with no results yet, or an empty cell, gives an empty array instead
				// of null.
				if (row == null) return new ExecutionResult[0];
				ExecutionResult[] value = row.get(results.getParameters().get(c - 2));
				if (value == null)
					return new ExecutionResult[0];
				else
					return value;
			}
		}
	}

	public List<String> getParameters() {
		return results.getParameters();
	}
	
	public List<String> getBenchmarks() {
		return results.getBenchmarks();
	}
	
}
