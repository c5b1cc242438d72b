/*
 * Table model listing the test results of one build for the functional or performance test
 * capability, one row per test with its name and a Boolean result. The rows are fetched once in
 * the constructor and sorted by name. A listener on the project access then refreshes only the
 * result column when this build is reported changed, and detaches the model when the build is
 * removed. Any other capability gives an empty table.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import at.jku.ssw.mevss.cerberus.ci.client.TestResult;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.data.SafeRemoteMap;
import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.io.Closeable;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ActionNamesTableModel extends AbstractTableModel implements TableModel, Closeable {
	private static final long serialVersionUID = -7944763794935129732L;
	
	private static final String[] COLUMN_NAMES = new String[] { "Name", "Result" };
	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, Boolean.class };

	private final RemoteProjectAccess projectAccess;
	private final RemoteProjectAccess.CapabilityAccess capabilityAccess;
	private final BuildID id;
	
	private TestResult[] tests;
	
	/**
	 * Reacts only to events whose key equals this model's build id.
	 */
	private final SafeRemoteMap.Listener<BuildID> listener = new SafeRemoteMap.Listener<BuildID>() {
		@Override public void added(BuildID key) { }
		
		@Override public void removed(BuildID key) {
			if (key.equals(id)) ActionNamesTableModel.this.close();
		}
		
		@Override public void changed(BuildID key) {
			if (key.equals(id)) ActionNamesTableModel.this.update();
		}
		
		@Override public void closed() { }
	};
	
	public ActionNamesTableModel(RemoteProjectAccess data, BuildID id, Capability responsibility) {
		this.projectAccess = data;
		this.id = id;
		
		switch (responsibility) {
		case FUNCTIONAL_TEST:
			capabilityAccess = data.testAccess;
			break;
		case PERFORMANCE_TEST:
			capabilityAccess = data.performanceAccess;
			break;
		// With no access the table has no rows, so update loops zero times and never uses the null
		// access.
		default:
			capabilityAccess = null;
		}
		
		if (capabilityAccess != null) {
			tests =
					capabilityAccess.getResults(id)
											.entrySet()
											.stream()
											.map(e -> new TestResult(e.getKey(), e.getValue()))
											.sorted((t1, t2) -> t1.name.compareTo(t2.name))
											.toArray(TestResult[]::new);
		} else
			tests = new TestResult[0];
		
		data.addListener(listener);
	}
	
	@Override
	public void close() {
		projectAccess.removeListener(listener);
	}
	
	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}
	
	/**
	 * Reads the results map again for each row, but rows and their names stay fixed, so tests that
	 * appear after construction are not shown.
	 */
	private void update() {
		for (int i = 0; i < tests.length; i++) {
			String test = tests[i].name;
			Boolean result = capabilityAccess.getResults(id).get(test);
			// Compares by reference first and then with equals, so null counts as a change unless
			// both sides are null; for example, an old null and a new false replace the row.
			if (tests[i].result != result && (result == null || !result.equals(tests[i].result))) {
				tests[i] = new TestResult(tests[i].name, result);
				int invokeI = i;
				// Only the result column of the changed row is announced, on the Swing event
				// thread; i is copied because the lambda needs an effectively final value.
				SwingUtilities.invokeLater(() -> fireTableCellUpdated(invokeI, 1));
			}
		}
	}
	
	@Override
	public int getRowCount() {
		return tests.length;
	}
	
	public TestResult get(int row) {
		return tests[row];
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		TestResult obj = get(row);
		switch (column) {
			case 0: return obj.name;
			case 1: return obj.result;
			default: assert false; return null;
		}
	}
	
}
