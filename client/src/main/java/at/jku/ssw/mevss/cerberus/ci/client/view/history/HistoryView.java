/*
 * Builds the panel of the history tab: a single-selection table over a HistoryTableModel, sorted,
 * with renderers for date, boolean, boolean-array and Runnable cells and column-name tooltips on
 * the header. The model gets two callbacks: one opens the details tab of a build through the
 * tabbed pane, the other opens a build dialog for the build's environment. MainFrame calls onOpen
 * each time this tab is selected, and that resets the sort order.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.history;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.model.history.HistoryTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanArrayRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.DateRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.RunnableRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.view.dialogs.StartBuildDialog;
import at.jku.ssw.mevss.cerberus.ci.client.view.main.CerberusCloseableTabbedPane;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableRowSorter;

public class HistoryView extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Named after the runtime class's simple name, so a subclass would log under its own name.
	 */
	private final Logger LOGGER = Logger.getLogger(getClass().getSimpleName());

	JTable table;

	public HistoryView(RemoteProjectAccess data, CerberusCloseableTabbedPane tab) throws RemoteException {
		createHistory(data, tab);
	}

	private void createHistory(RemoteProjectAccess data, CerberusCloseableTabbedPane tab) throws RemoteException {
		LOGGER.fine("setting up UI - History");
		// The first callback goes through the tabbed pane, so a build whose tab is already open is
		// only selected again; the second passes nulls and false for the remaining dialog
		// arguments.
		HistoryTableModel model = new HistoryTableModel(data, (id) -> tab.openTestDetails(data, id, null),
				(id) -> new StartBuildDialog(data, id.toEnv(), null, null, false));
		table = new JTable();
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableRowSorter<HistoryTableModel> sorter = new TableRowSorter<>(model);
		// Re-sorts whenever the model reports changes, so rows that arrive later follow the
		// current order instead of staying where they were added.
		sorter.setSortsOnUpdates(true);
		table.setRowSorter(sorter);
		table.setDefaultRenderer(Date.class, new DateRenderer());
		table.setDefaultRenderer(Boolean.class, new BooleanRenderer());
		table.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
		table.setDefaultRenderer(Runnable.class, RunnableRenderer.INSTANCE);
		// A Swing renderer only paints a cell, so registering the same instance as editor is what
		// lets a Runnable cell respond to input.
		table.setDefaultEditor(Runnable.class, RunnableRenderer.INSTANCE);
		table.setTableHeader(new JTableHeader(table.getColumnModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e) {
				Point p = e.getPoint();
				// getColumnIndexAtX returns -1 past the last column, for example over the empty
				// header area right of the final column; returning null then shows no tooltip.
				int index = columnModel.getColumnIndexAtX(p.x);
				return index < 0 ? null : table.getColumnName(index);
			}
		});
		JScrollPane scroller = new JScrollPane(table);
		JPanel control = new JPanel(new BorderLayout());
		control.add("Center", new JLabel());
		setLayout(new BorderLayout());
		add(scroller, BorderLayout.CENTER);
		add(control, BorderLayout.SOUTH);
	}

	/**
	 * Called when opening the history tab.
	 */
	public void onOpen() {
		// Replaces any sort the user picked: column 0 descending, with ties broken by columns 2, 3
		// and 4 ascending, in that order; column 1 plays no part.
		table.getRowSorter().setSortKeys(
				Arrays.asList(new RowSorter.SortKey(0, SortOrder.DESCENDING), new RowSorter.SortKey(2, SortOrder.ASCENDING),
						new RowSorter.SortKey(3, SortOrder.ASCENDING), new RowSorter.SortKey(4, SortOrder.ASCENDING)));
	}
}
