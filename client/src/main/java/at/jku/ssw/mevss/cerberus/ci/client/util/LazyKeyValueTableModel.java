/*
 * Serves a table whose rows are keys and whose row values are loaded lazily. One daemon worker
 * thread applies every add, clear and remove request and every load, in queue order. The key list
 * gives row order, and the map holds each key's value, where null means not loaded yet. Each
 * change is announced to the table on the Swing event thread via invokeAndWait, which blocks the
 * worker until listeners have seen it. The event thread's getValueAt only queues loads and returns
 * the current, possibly null, value.
 */
package at.jku.ssw.mevss.cerberus.ci.client.util;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class LazyKeyValueTableModel<Key extends Comparable<Key>, Value> extends AbstractTableModel implements TableModel, Closeable {
	private static final long serialVersionUID = 1L;

	/**
	 * Row index to key; the keys in this list and in the map stay the same set, apart from the
	 * brief gap during removal.
	 */
	private final List<Key> list = Collections.synchronizedList(new ArrayList<>());
	private final Map<Key, Value> map = Collections.synchronizedMap(new HashMap<>());

	private final BlockingQueue<Runnable> actions = new LinkedBlockingQueue<>();
	/**
	 * The worker drains the actions queue. Calls made from any other thread are only queued, so
	 * all changes are applied one at a time.
	 */
	private final Thread worker = new Thread(this::run, LazyKeyValueTableModel.class.getSimpleName() + " Worker");

	protected LazyKeyValueTableModel() {
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public void close() {
		// Interrupting ends the worker loop; as a daemon thread it would not keep the JVM alive
		// anyway.
		worker.interrupt();
	}

	private void run() {
		assert worker == Thread.currentThread();

		while (!worker.isInterrupted()) {
			try {
				actions.take().run();
			} catch (InterruptedException e) {
				// Interrupting again sets the interrupt flag that the loop condition checks, so
				// the worker exits.
				worker.interrupt();
			} catch (Throwable t) {
				// Actions wrap an InterruptedException in a RuntimeException, so the cause is
				// checked here.
				if (t.getCause() instanceof InterruptedException) {
					// closed while an action waited for the event thread
					worker.interrupt();
					continue;
				}
				t.printStackTrace(System.err);
				assert false;
				// update all rows
				try {
					// After an unexpected failure the whole table is told its data changed, so
					// views redraw from the current list and map.
					SwingUtilities.invokeAndWait(this::fireTableDataChanged);
					SwingUtilities.invokeAndWait(this::fireTableDataChanged);
				} catch (InvocationTargetException e) {
				} catch (InterruptedException e) {
					worker.interrupt();
				}
			}
		}
	}

	protected void addKey(Key key) {
		if (worker == Thread.currentThread()) {
			try {
				// A duplicate key is ignored. A new key is appended with a null value, so its
				// first getValueAt queues a load.
				if (!map.containsKey(key)) {
					list.add(key);
					map.put(key, null);
					// The new key was just appended, so this is the last row index.
					int index = list.indexOf(key);
					SwingUtilities.invokeAndWait(() -> fireTableRowsInserted(index, index));
				}
			} catch (InvocationTargetException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		} else {
			actions.add(() -> addKey(key));
		}
	}

	protected void clearValue(Key key) {
		if (worker == Thread.currentThread()) {
			try {
				if (!map.containsKey(key)) {
					// A missing key is added first, so the call below always has a row to update;
					// because this runs on the worker, addKey runs at once instead of being
					// queued.
					addKey(key);
				}

				// Setting the value back to null makes the next getValueAt for this row queue a
				// fresh load.
				map.put(key, null);
				int index = list.indexOf(key);
				SwingUtilities.invokeAndWait(() -> fireTableRowsUpdated(index, index));
			} catch (InvocationTargetException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		} else {
			actions.add(() -> clearValue(key));
		}
	}

	protected void removeKey(Key key) {
		if (worker == Thread.currentThread()) {
			try {
				if (map.containsKey(key)) {
					int index = list.indexOf(key);
					// Removing the map entry first makes any load still queued for this key skip
					// it.
					map.remove(key);
					// the row leaves the list on the event thread, which reads it until told of the deletion
					SwingUtilities.invokeAndWait(() -> {
						list.remove(index);
						fireTableRowsDeleted(index, index);
					});
				}
			} catch (InvocationTargetException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		} else {
			actions.add(() -> removeKey(key));
		}
	}

	/**
	 * Called on the worker thread, never on the event thread, so it may take a long time.
	 */
	protected abstract Value getValueOfKey(Key key);

	@Override
	public int getRowCount() {
		return list.size();
	}

	@Override
	public final Object getValueAt(int row, int column) {
		// Normally called on the event thread, which is also the only place rows leave the list,
		// so the row index stays valid here.
		Key key = list.get(row);
		Value value = map.get(key);

		if (value == null) {
			// Every read of an unloaded row queues another load; duplicates are dropped by the
			// check below once the first one has stored a value.
			actions.add(() -> {
				assert worker == Thread.currentThread();

				try {
					// loaded already, or removed since the row was read
					if (map.get(key) != null || !map.containsKey(key)) {
						return;
					}

					Value newValue = getValueOfKey(key);

					// The row index is looked up again after the load, since rows before it may
					// have been removed while it ran.
					map.put(key, newValue);

					int index = list.indexOf(key);

					SwingUtilities.invokeAndWait(() -> {
						fireTableRowsUpdated(index, index);

						// update all columns
						fireTableRowsUpdated(index, index);
					});
				} catch (InvocationTargetException | InterruptedException e) {
					throw new RuntimeException(e);
				}
			});
		}

		// Subclasses receive null while the value is still loading and must render that case.
		return getValueAt(key, value, column);
	}

	protected abstract Object getValueAt(Key key, Value value, int column);
}
