/*
 * Shows every build in the remote project data as one table row keyed by its BuildID, with the
 * build details fetched through getValueOfKey. A listener keeps the rows in step with the remote
 * map: additions and removals add or drop rows, a change clears the stored details for that key,
 * and closing the map closes the model. Columns 2 to 4 come from the ID itself and are always
 * filled, while the date, name and result columns read null until details are present.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.history;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.data.SafeRemoteMap;
import at.jku.ssw.mevss.cerberus.ci.client.util.LazyKeyValueTableModel;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.function.Consumer;

public class HistoryTableModel extends LazyKeyValueTableModel<BuildID, BuildInfo> {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMN_NAMES = new String[] { "Date", "Name", "OS", "Architecture", "Address length", "Build", "Functional Tests",
			"Performance Tests", "Details", "Redo" };
	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { Date.class, String.class, String.class, String.class, Integer.class, Boolean.class, Boolean[].class,
			Integer.class, Runnable.class, Runnable.class };

	private final RemoteProjectAccess data;
	private final Consumer<BuildID> openAction;
	private final Consumer<BuildID> redoAction;

	public HistoryTableModel(RemoteProjectAccess data, Consumer<BuildID> openAction, Consumer<BuildID> redoAction) throws RemoteException {
		this.data = data;
		this.openAction = openAction;
		this.redoAction = redoAction;
		// The listener is registered before the existing keys are copied, so a key that arrives
		// while the copy runs still produces an added event rather than being skipped.
		this.data.addListener(new SafeRemoteMap.Listener<BuildID>() {

			@Override
			public void added(BuildID key) {
				addKey(key);
			}

			@Override
			public void removed(BuildID key) {
				removeKey(key);
			}

			@Override
			public void changed(BuildID key) {
				clearValue(key);
			}

			@Override
			public void closed() {
				close();
			}
		});

		for (BuildID id : this.data.getKeys())
			addKey(id);
	}

	@Override
	protected BuildInfo getValueOfKey(BuildID id) {
		return this.data.getValue(id);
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
	protected Object getValueAt(final BuildID id, final BuildInfo info, int column) {
		switch (column) {
		case 0:
			return info != null ? info.getTime() : null;
		case 1:
			return info != null ? info.getName() : null;
		case 2:
			return id.getOS();
		case 3:
			return id.getArchitecture();
		case 4:
			return id.getAddressLength();
		case 5:
			return info != null ? info.getBuildResult() : null;
		case 6:
			// One Boolean per functional test result, in the iteration order of the result map;
			// column 7, by contrast, shows only how many performance results exist, not their
			// outcome.
			return info != null ? info.getTestResults().values().stream().toArray(l -> new Boolean[l]) : null;
		case 7:
			return info != null ? info.getPerformanceTestResults().values().size() : null;
		case 8:
			return (Runnable) () -> openAction.accept(id);
		case 9:
			return (Runnable) () -> redoAction.accept(id);
		default:
			assert false;
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the Details and Redo columns return true, so a table editor can receive the
		// Runnable and run the action for that row's build.
		return COLUMN_CLASSES[column] == Runnable.class;
	}

}
