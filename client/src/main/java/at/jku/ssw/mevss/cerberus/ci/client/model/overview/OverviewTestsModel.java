/*
 * Shows the newest result of every test on every environment as a grid flattened into rows, where
 * row = environment index + test index × environment count. A daemon worker loads the
 * environments, the test names and the initial latest-results map from the capability access
 * picked by the constructor, then registers a listener and handles queued BuildIDs. For each event
 * it checks every test in that environment, queries the server when the event is newer than the
 * stored build, writes the answer under this object's lock and posts cell updates to the Swing
 * event thread. The synchronized get reads that same map when cells are drawn.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.overview;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.data.SafeRemoteMap;
import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class OverviewTestsModel extends AbstractTableModel implements TableModel {

	private static final long serialVersionUID = -4140743948238155252L;
	private static final String[] COLUMN_NAMES = new String[] { "Test", "OS", "Architecture", "Address Length", "Test State", "Details", "Run" };
	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, String.class, String.class, Integer.class, Boolean.class, Runnable.class, Runnable.class };
	private static final boolean[] COLUMNS_MUTABILITY = new boolean[] { false, false, false, false, true, true, false };

	private final RemoteProjectAccess data;
	private final RemoteProjectAccess.CapabilityAccess access;
	private final BiConsumer<BuildID, String> openAction;
	private final BiConsumer<BuildID, String> retestAction;
	private final List<BuildID> envs;
	private final List<String> tests;
	private Map<BuildID, HashMap<String, BuildID>> latestsPerEnv;
	private final BlockingQueue<BuildID> reloading;
	private final Thread worker;

	public OverviewTestsModel(RemoteProjectAccess data, BiConsumer<BuildID, String> openAction, BiConsumer<BuildID, String> retestAction,
			Capability responsibility) {
		this.data = data;
		// Only the functional and performance capabilities select an access object; any other
		// value leaves access null.
		switch (responsibility) {
		case FUNCTIONAL_TEST:
			this.access = data.testAccess;
			break;
		case PERFORMANCE_TEST:
			this.access = data.performanceAccess;
			break;
		default:
			assert false;
			this.access = null;
		}
		this.openAction = openAction;
		this.retestAction = retestAction;

		this.envs = Collections.synchronizedList(new ArrayList<>());
		this.tests = Collections.synchronizedList(new ArrayList<>());
		this.latestsPerEnv = Collections.synchronizedMap(new HashMap<>());

		this.reloading = new LinkedBlockingQueue<>();
		this.worker = new Thread(this::run, OverviewTestsModel.class.getSimpleName() + " Worker");
		this.worker.setDaemon(true);
		this.worker.start();
	}

	private void run() {
		this.envs.addAll(Arrays.asList(this.data.getEnvironments()));
		SwingUtilities.invokeLater(this::fireTableDataChanged);
		this.tests.addAll(Arrays.asList(this.access.get()));
		SwingUtilities.invokeLater(this::fireTableDataChanged);
		// The map from the server replaces the empty one made in the constructor, wrapped as
		// synchronized, which is why this field is not final.
		this.latestsPerEnv = Collections.synchronizedMap(this.access.getLatestResults());
		SwingUtilities.invokeLater(this::fireTableDataChanged);

		// Events are queued only from this point on, after the initial environments, tests and
		// latest results have been loaded.
		this.data.addListener(new SafeRemoteMap.Listener<BuildID>() {
			@Override
			public void added(BuildID key) {
				reloading.add(key);
			}

			@Override
			public void removed(BuildID key) {
				reloading.add(key);
			}

			@Override
			public void changed(BuildID key) {
				reloading.add(key);
			}

			@Override
			public void closed() {
				worker.interrupt();
			}
		});

		assert worker == Thread.currentThread();
		while (!worker.isInterrupted())
			try {
				BuildID id = this.reloading.take();
				BuildID env = id.toEnv();
				HashMap<String, BuildID> latestTestsInEnv = this.latestsPerEnv.get(env);
				if (latestTestsInEnv == null) {
					latestTestsInEnv = new HashMap<>();
					this.latestsPerEnv.put(env, latestTestsInEnv);
				}

				for (String test : this.tests) {
					BuildID latestBuildForTest = latestTestsInEnv.get(test);

					// With a stored latest ID of 4 for a test, an event with ID 6 triggers a
					// server query, an event with ID 4 just repaints the cells, and an event with
					// ID 2 skips that test.
					if (latestBuildForTest == null || id.getID() > latestBuildForTest.getID()) {
						BuildID latest = this.access.getLatestBuild(env, test);
						// No build has run this test on the environment yet, so there is nothing
						// to show.
						if (latest == null)
							continue;
						// the event thread reads the map in get
						synchronized (this) {
							latestTestsInEnv.put(test, latest);
						}
						this.data.getValue(latest);
					} else if (!id.equals(latestBuildForTest) && latestBuildForTest != null && id.getID() < latestBuildForTest.getID()) {
						continue;
					}

					int row = getRow(env, test);

					for (int column = 0; column < COLUMNS_MUTABILITY.length; ++column)
						if (COLUMNS_MUTABILITY[column]) {
							int col = column;
							SwingUtilities.invokeLater(() -> fireTableCellUpdated(row, col));
						}
				}
			} catch (InterruptedException e) {
				worker.interrupt();
			} catch (final Throwable t) {
				t.printStackTrace(System.err);
				assert false;
				System.exit(1);
			}
	}

	private int findIndex(BuildID env) {
		for (int index = 0; index < this.envs.size(); ++index)
			if (this.envs.get(index).equals(env))
				return index;
		// Adding an environment changes the divisor in the row formula and so shifts almost every
		// row, hence a full data-changed event instead of an insertion.
		this.envs.add(env);
		SwingUtilities.invokeLater(this::fireTableDataChanged);
		return findIndex(env);
	}

	private int findIndex(String test) {
		for (int index = 0; index < this.tests.size(); ++index)
			if (this.tests.get(index).equals(test))
				return index;
		// A new test adds a whole block of environment-count rows after the existing ones.
		this.tests.add(test);
		SwingUtilities.invokeLater(this::fireTableDataChanged);
		return findIndex(test);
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

	@Override
	public int getRowCount() {
		return this.tests.size() * this.envs.size();
	}

	/**
	 * With 3 environments, environment index 2 and test index 1 give row 5; getTestFromRow yields
	 * 5 / 3 = 1 and getEnvFromRow yields 5 % 3 = 2, so the three methods invert each other.
	 */
	private int getRow(BuildID env, String test) {
		return findIndex(env) + findIndex(test) * this.envs.size();
	}

	private String getTestFromRow(int row) {
		return this.tests.get(row / this.envs.size());
	}

	private BuildID getEnvFromRow(int row) {
		return this.envs.get(row % this.envs.size());
	}

	@Override
	public Object getValueAt(int row, int column) {
		String test = getTestFromRow(row);
		BuildID env = getEnvFromRow(row);
		BuildID id = get(env, test);

		switch (column) {
		case 0:
			return test;
		case 1:
			// The build ID, when present, is used for the OS, architecture and address length;
			// otherwise the environment key gives the same three fields.
			return (id != null ? id : env).getOS();
		case 2:
			return (id != null ? id : env).getArchitecture();
		case 3:
			return (id != null ? id : env).getAddressLength();
		case 4:
			// The results of the latest build are keyed by test name, so the lookup picks this
			// row's test.
			return id == null ? null : this.access.getResults(id).get(test);
		case 5:
			return id == null ? null : (Runnable) () -> openAction.accept(id, test);
		case 6:
			return (Runnable) () -> retestAction.accept(env, test);
		default:
			assert false;
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return COLUMN_CLASSES[column] == Runnable.class;
	}

	/**
	 * Synchronized on this so it cannot read a per-environment map while the worker writes to it.
	 */
	private synchronized BuildID get(BuildID env, String test) {
		Map<String, BuildID> latests = this.latestsPerEnv.get(env);
		if (latests == null)
			return null;
		return latests.get(test);
	}

}
