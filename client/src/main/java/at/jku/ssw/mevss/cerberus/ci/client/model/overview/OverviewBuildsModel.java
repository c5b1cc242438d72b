/*
 * Lists one row per build environment with the state of its latest "build" run, kept current by a
 * daemon worker thread. Listener events push BuildIDs onto a queue; the worker maps each to its
 * environment, asks the build access for the newest build when the event is not already the cached
 * one, stores it in latests and posts cell-update events to the Swing event thread. The
 * environment list and the latest-build map are synchronized because the worker writes them while
 * getValueAt reads them on the event thread. Calling close detaches the listener and stops the
 * worker.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.overview;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.data.SafeRemoteMap;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class OverviewBuildsModel extends AbstractTableModel implements TableModel, Closeable {

	private static final long serialVersionUID = -5829492655399246872L;
	private static final String[] COLUMN_NAMES = new String[] { "OS", "Architecture", "Address Length", "Build State", "Details", "Run" };
	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, String.class, Integer.class, Boolean.class, Runnable.class, Runnable.class };
	/**
	 * Marks the columns that depend on the latest build (Build State and Details); it only selects
	 * which cells are repainted after an update and has no effect on editability.
	 */
	private static final boolean[] COLUMNS_MUTABILITY = new boolean[] { false, false, false, true, true, false };

	private final RemoteProjectAccess data;
	private final Consumer<BuildID> openAction;
	private final Consumer<BuildID> rebuildAction;
	private final List<BuildID> envs;
	/**
	 * Maps an environment key, as returned by toEnv, to the newest known build for it.
	 */
	private final Map<BuildID, BuildID> latests;
	/**
	 * Filled by the listener on whatever thread delivers events and drained only by the worker,
	 * which blocks in take while it is empty.
	 */
	private final BlockingQueue<BuildID> reloading;
	private final Thread worker;
	private final SafeRemoteMap.Listener<BuildID> listener;

	public OverviewBuildsModel(RemoteProjectAccess data, Consumer<BuildID> openAction, Consumer<BuildID> rebuildAction) {
		this.data = data;
		this.openAction = openAction;
		this.rebuildAction = rebuildAction;

		this.envs = Collections.synchronizedList(new ArrayList<>());
		this.latests = Collections.synchronizedMap(new HashMap<>());

		this.reloading = new LinkedBlockingQueue<>();
		this.worker = new Thread(this::run, OverviewBuildsModel.class.getSimpleName() + " Worker");
		this.worker.setDaemon(true);
		this.worker.start();

		// Kept in a field so close can remove exactly this listener again.
		data.addListener(listener = new SafeRemoteMap.Listener<BuildID>() {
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
	}

	@Override
	public void close() {
		data.removeListener(listener);
		worker.interrupt();
	}

	private void run() {
		this.envs.addAll(Arrays.asList(this.data.getEnvironments()));
		SwingUtilities.invokeLater(this::fireTableDataChanged);
		// Queuing every environment forces an initial lookup for each, since no entry in latests
		// equals an environment key before any build has been cached.
		this.reloading.addAll(this.envs);

		assert worker == Thread.currentThread();
		while (!worker.isInterrupted())
			try {
				BuildID id = this.reloading.take();
				BuildID env = id.toEnv();
				BuildID latest = this.latests.get(env);

				if (!id.equals(latest)) {
					// An event older than the cached build is ignored; with cached ID 7, an event
					// for ID 5 is skipped while one for ID 9 triggers a new query. A null or
					// unchanged answer from the server also ends the pass without repainting.
					if (latest != null && id.getID() < latest.getID())
						continue;
					else {
						BuildID newLatest = this.data.buildAccess.getLatestBuild(env, "build");
						if (newLatest == null || newLatest.equals(latest))
							continue;
						this.latests.put(env, newLatest);
						this.data.getValue(newLatest);
					}
				}

				int row = findRow(env);

				for (int column = 0; column < COLUMNS_MUTABILITY.length; ++column)
					if (COLUMNS_MUTABILITY[column]) {
						int col = column;
						SwingUtilities.invokeLater(() -> fireTableCellUpdated(row, col));
					}
			} catch (InterruptedException e) {
				// take clears the interrupt flag when it throws, so the flag is set again here to
				// make the loop condition end the worker.
				worker.interrupt();
			} catch (final Throwable t) {
				t.printStackTrace(System.err);
				assert false;
				System.exit(1);
			}
	}

	private int findRow(BuildID env) {
		int index;
		for (index = 0; index < this.envs.size(); ++index)
			if (this.envs.get(index).equals(env))
				return index;
		// An unknown environment is appended and the recursive call then finds it; the returned
		// index equals the old size, so with three rows a new environment becomes row 3, and a
		// row-inserted event follows.
		this.envs.add(env);
		final int newIndex = findRow(env);
		SwingUtilities.invokeLater(() -> fireTableRowsInserted(newIndex, newIndex));
		return index;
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
		return this.envs.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		BuildID env = this.envs.get(row);
		BuildID latest = this.latests.get(env);
		switch (column) {
		case 0:
			return env.getOS();
		case 1:
			return env.getArchitecture();
		case 2:
			return env.getAddressLength();
		case 3:
			// With no latest build, or one whose ID is 0, State and Details are empty, but column
			// 5 still offers a rebuild for the environment.
			return latest == null || latest.getID() == 0 ? null : this.data.getValue(latest).getBuildResult();
		case 4:
			return latest == null || latest.getID() == 0 ? null : (Runnable) () -> openAction.accept(latest);
		case 5:
			return (Runnable) () -> rebuildAction.accept(env);
		default:
			assert false;
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return COLUMN_CLASSES[column] == Runnable.class;
	}

}
