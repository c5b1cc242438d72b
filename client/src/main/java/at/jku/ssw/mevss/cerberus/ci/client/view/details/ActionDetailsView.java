/*
 * Builds a Swing split view for one build: the left side lists test or performance actions, and
 * the right side shows the selected action's status, a live log, result tables, metric tables and
 * export buttons. The constructor picks the capability access and labels from the Capability, and
 * createActionDetails connects table models, tables and listeners. Selecting an action runs a
 * reset that restarts a background log thread and reloads every dependent model, while selecting a
 * metric reloads only the metric results. The save methods give JFileChooserUtil.chooseFileAndSave
 * a generated default path and a callback that writes CSV text, a log, or downloaded data.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.details;

import at.jku.ssw.mevss.cerberus.ci.client.BlamingHelper;
import at.jku.ssw.mevss.cerberus.ci.client.LogWriter;
import at.jku.ssw.mevss.cerberus.ci.client.TestResult;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.data.SafeRemoteMap;
import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.client.filechooser.JFileChooserUtil;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ActionNamesTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ActionResults;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ActionResultsTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ExecutionResult;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.MetricResults;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.MetricsNameTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.MetricsResultsTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ParameterComboBoxModel;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.Average;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanArrayRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.DateRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.ExecutionResultArrayRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.NumberRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.RunnableRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.util.JCloseableTabbedPane;
import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;

/**
 * Split pane whose left part is the action list and whose right part is the details panel; both
 * are installed at the end of createActionDetails.
 */
public class ActionDetailsView extends JSplitPane {
private static final long serialVersionUID = 1L;

/**
 * Assigned in the constructor and named after the simple class name, so it is non-null before
 * createActionDetails logs anything.
 */
private Logger LOGGER = null;

// DATA
private final RemoteProjectAccess projectAccess;
/**
 * Stays null for any capability other than FUNCTIONAL_TEST and PERFORMANCE_TEST; saveLog and
 * saveData do nothing in that case.
 */
private RemoteProjectAccess.CapabilityAccess capabilityAccess = null;
/**
 * Used as a path segment in every default save path generated by the export methods.
 */
private String actionType = "";
/**
 * User-facing label used in the status description and log messages; it keeps its empty default
 * for unsupported capabilities.
 */
private String predicate = "";

// CONST
private final String saveMetricText = "Save metric";
private final Capability responsibility;
/**
 * Kept as a field, not a local, so setTest can change the selection after construction.
 */
JTable actionNameTable;


/**
 * The switch must run before createActionDetails, because the result and metric models there are
 * built from capabilityAccess.
 */
public ActionDetailsView(JCloseableTabbedPane tabs, RemoteProjectAccess data, BuildID id, String test, List<Closeable> closeables, Capability responsibility) {
	LOGGER = Logger.getLogger(getClass().getSimpleName());

	projectAccess = data;
	this.responsibility = responsibility;
	switch (responsibility) {
		case FUNCTIONAL_TEST:
			capabilityAccess = data.testAccess;
			actionType = "test";
			predicate = "Test";
			break;
		case PERFORMANCE_TEST:
			capabilityAccess = data.performanceAccess;
			actionType = "performance";
			predicate = "Performance Tests";
			break;
		default:
			capabilityAccess = null;
			actionType = "";
			break;
	}

	createActionDetails(tabs, id, test, closeables);
}

/**
 * Compares the string form of column 0 in view order with the given name and selects the first
 * match. That selection fires the list listener, which runs resetAfterTestChange. If no row
 * matches, the selection is left unchanged.
 */
public void setTest(String testname) {
	for (int i = 0; i < actionNameTable.getRowCount(); i++) {
		if (actionNameTable.getValueAt(i, 0).toString().equals(testname)) {
			actionNameTable.setRowSelectionInterval(i, i);
			break;
		}
	}
}

/**
 * Builds the models, tables and buttons, then attaches listeners that keep the buttons, status
 * line, log and dependent tables in step with the selected action and metric. It registers cleanup
 * in closeables, runs one initial reset, and optionally preselects the action named by test.
 */
private void createActionDetails(JCloseableTabbedPane tabs, BuildID id, String test, List<Closeable> closeables) {
	LOGGER.finer("creating UI - Details for " + id + " - " + predicate);

	// Models
	LOGGER.finest("creating UI - Details for " + id + " - " + predicate + " (Model)");
	// Only the names model gets the whole project access and the capability; the other models get
	// only the capability access chosen in the constructor.
	ActionNamesTableModel actionNamesTableModel = new ActionNamesTableModel(projectAccess, id, responsibility);

	ActionResultsTableModel actionResultsModel = new ActionResultsTableModel(capabilityAccess, id);
	MetricsNameTableModel metricsNameModel = new MetricsNameTableModel(capabilityAccess, id);
	MetricsResultsTableModel metricsResultsModel = new MetricsResultsTableModel(capabilityAccess, id);

	// The combo box model reads its parameters from actionResultsModel, which is why the reset
	// code resets it after that model.
	ParameterComboBoxModel parameterComboBoxModel = new ParameterComboBoxModel(actionResultsModel);

	// Components
	LOGGER.finest("creating UI - Details for " + id + " - " + predicate + " (View)");
	actionNameTable = new JTable();
	actionNameTable.setModel(actionNamesTableModel);
	actionNameTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// With a row sorter, view row indices can differ from model indices, so every lookup into
	// actionNamesTableModel goes through convertRowIndexToModel.
	actionNameTable.setAutoCreateRowSorter(true);
	actionNameTable.setDefaultRenderer(Date.class, new DateRenderer());
	actionNameTable.setDefaultRenderer(Boolean.class, new BooleanRenderer());
	actionNameTable.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
	// One shared RunnableRenderer instance serves as both renderer and editor for Runnable cells.
	actionNameTable.setDefaultRenderer(Runnable.class, RunnableRenderer.INSTANCE);
	actionNameTable.setDefaultEditor(Runnable.class, RunnableRenderer.INSTANCE);
	// The header shows each column's name as its tooltip. getColumnIndexAtX returns -1 when the
	// pointer is past the last column, and null then means no tooltip. The other three tables use
	// the same override.
	actionNameTable.setTableHeader(new JTableHeader(actionNameTable.getColumnModel()) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			java.awt.Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			return index < 0 ? null : actionNameTable.getColumnName(index);
		}
	});
	JScrollPane testsScroller = new JScrollPane(actionNameTable);
	// Keeps the action list at least 250 by 250 pixels when the split divider is dragged.
	testsScroller.setMinimumSize(new Dimension(250, 250));

	final JLabel description = new JLabel();
	final JButton blame = new JButton("Blame (silently)");

	JPanel status = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	status.add(description);
	status.add(blame);

	final JTextArea log = new JTextArea();
	log.setEditable(false);
	JScrollPane logScroller = new JScrollPane(log);

	JTable testResults = new JTable();
	testResults.setModel(actionResultsModel);
	testResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	testResults.setAutoCreateRowSorter(true);
	testResults.setDefaultRenderer(Boolean.class, new BooleanRenderer());
	testResults.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
	// Kept in a local so the popup menu can switch its display mode. The model data does not
	// change, so the whole view is revalidated and repainted to redraw the cells.
	ExecutionResultArrayRenderer testResultRenderer = new ExecutionResultArrayRenderer();
	testResults.setDefaultRenderer(ExecutionResult[].class, testResultRenderer);
	// getRowSorter is non-null here only because setAutoCreateRowSorter(true) was called first.
	// The rows start sorted ascending by the first column.
	testResults.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
	testResults.setComponentPopupMenu(new JPopupMenu() {
		{
			JMenuItem switchView = new JMenuItem("Switch result view type");
			add(switchView);
			switchView.addActionListener(e -> {
				testResultRenderer.switchMode();
				ActionDetailsView.this.revalidate();
				ActionDetailsView.this.repaint();
			});
		}
	});
	testResults.setTableHeader(new JTableHeader(testResults.getColumnModel()) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			java.awt.Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			return index < 0 ? null : testResults.getColumnName(index);
		}
	});
	JScrollPane testResultsScroller = new JScrollPane(testResults);

	JTable metrics = new JTable();
	metrics.setModel(metricsNameModel);
	metrics.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	metrics.setAutoCreateRowSorter(true);
	metrics.setDefaultRenderer(Boolean.class, new BooleanRenderer());
	metrics.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
	metrics.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
	metrics.setTableHeader(new JTableHeader(metrics.getColumnModel()) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			java.awt.Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			return index < 0 ? null : metrics.getColumnName(index);
		}
	});
	JScrollPane metricsScroller = new JScrollPane(metrics);

	JTable metricsResults = new JTable();
	metricsResults.setModel(metricsResultsModel);
	metricsResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	metricsResults.setAutoCreateRowSorter(true);
	metricsResults.setDefaultRenderer(Boolean.class, new BooleanRenderer());
	metricsResults.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
	metricsResults.setDefaultRenderer(Number.class, new NumberRenderer());
	metricsResults.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
	metricsResults.setTableHeader(new JTableHeader(metricsResults.getColumnModel()) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			java.awt.Point p = e.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			return index < 0 ? null : metricsResults.getColumnName(index);
		}
	});
	// Any release other than the primary button opens a fresh popup at the pointer. Because the
	// menu is rebuilt on each release, the handlers read the position of that exact click.
	metricsResults.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
			// Controller
			if (e.getButton() != MouseEvent.BUTTON1) {
				JPopupMenu menu = new JPopupMenu();

				JMenuItem normalize = new JMenuItem("Toggle normalize");
				JMenuItem errors = new JMenuItem("Toggle show errors");
				normalize.addActionListener(__ -> {
					// columnAtPoint and getColumnName both work in view coordinates, so the title
					// is that of the column under the right-click.
					int c = metricsResults.columnAtPoint(e.getPoint());
					String title = metricsResults.getColumnName(c);
					// Toggles normalization. If column "A" is normalized and "A" is chosen again,
					// normalization is cleared with null. Choosing "B" instead moves normalization
					// to "B".
					if (metricsResultsModel.getNormalizedColumn() != null && metricsResultsModel.getNormalizedColumn().equals(title)) {
						metricsResultsModel.normalizeColumn(null);
					} else {
						metricsResultsModel.normalizeColumn(title);
					}
				});
				errors.addActionListener(__ -> {
					// Flips the model's error display on each click.
					metricsResultsModel.enableErrors(!metricsResultsModel.getErrorsEnabled());
				});

				menu.add(normalize);
				menu.add(errors);

				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	});

	JScrollPane performanceResultsScroller = new JScrollPane(metricsResults);

	// Metric names sit on the left and their per-benchmark results on the right of the Metrics
	// tab.
	JSplitPane metricsAndBenchmarksPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, metricsScroller, performanceResultsScroller);

	JButton exportButton = new JButton("Export metrics");

	JComboBox<String> parameterComboBox = new JComboBox<String>();
	parameterComboBox.setModel(parameterComboBoxModel);
	parameterComboBox.setPreferredSize(new Dimension(300, 20));
	JButton exportParameterButton = new JButton("Export metrics for parameter");
	// Stays disabled until a parameter is chosen and an action is selected; the resets and the
	// combo listener update it.
	exportParameterButton.setEnabled(false);

	JTabbedPane details = new JTabbedPane();
	details.addTab("Log", logScroller);
	details.addTab("Results", testResultsScroller);
	details.addTab("Metrics", metricsAndBenchmarksPanel);

	JButton saveLogButton = new JButton("Save log");
	JButton saveDataButton = new JButton("Save data");
	JButton saveMetricsButton = new JButton(saveMetricText);
	JButton saveTestResultOverview = new JButton("Save test result overview");
	// Enabled only while both an action and a metric are selected; see resetAfterMetricsChange.
	saveMetricsButton.setEnabled(false);

	JPanel control = new JPanel(new BorderLayout());
	JPanel west = new JPanel();
	west.setLayout(new FlowLayout(FlowLayout.LEFT));
	west.add(exportButton);
	west.add(parameterComboBox);
	west.add(exportParameterButton);
	JPanel east = new JPanel();
	east.setLayout(new FlowLayout(FlowLayout.RIGHT));
	east.add(saveLogButton);
	east.add(saveDataButton);
	east.add(saveMetricsButton);
	east.add(saveTestResultOverview);
	control.add(west, BorderLayout.WEST);
	control.add(east, BorderLayout.EAST);

	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.add(status, BorderLayout.NORTH);
	panel.add(details, BorderLayout.CENTER);
	panel.add(control, BorderLayout.SOUTH);

	// Controller
	LOGGER.finest("creating UI - Details for " + id + " - " + predicate + " (Controller)");

	// Each export handler looks up the selected action name at click time. A null parent is passed
	// as the dialog owner to the save methods.
	exportButton.addActionListener(e -> {
		save(null, id, actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow())).name);
	});
	exportParameterButton.addActionListener(e -> {
		saveParameter(null, id, actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow())).name, (String) parameterComboBox.getSelectedItem(), metricsNameModel);
	});

	saveLogButton.addActionListener(e -> {
		saveLog(null, id, actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow())).name);
	});
	saveDataButton.addActionListener(e -> {
		saveData(null, id, actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow())).name);
	});
	saveMetricsButton.addActionListener(e -> {
		// The metric name is read from the metrics table in view coordinates, so it is the metric
		// the user sees as selected.
		saveMetrics(null, id, actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow())).name,
				metrics.getValueAt(metrics.getSelectedRow(), 0).toString(), metricsResultsModel);
	});
	saveTestResultOverview.addActionListener(e -> {
		saveTestResultOverview(null, actionNamesTableModel, id);
	});

	parameterComboBox.addActionListener(e -> {
		// Tracks only whether a parameter is chosen; the resets also take the action and metric
		// selection into account.
		exportParameterButton.setEnabled(parameterComboBox.getSelectedItem() != null);
	});

	blame.addActionListener(e -> {
		// The button is disabled while the blame request runs. The report callback switches back
		// to the event thread, re-enables the button and opens the report in a new tab through
		// BlamingHelper.
		blame.setEnabled(false);
		capabilityAccess.startBlame(id,
		                            actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow())).name,
		                            report -> SwingUtilities.invokeLater(() -> {
			blame.setEnabled(true);
			BlamingHelper.openBlameReport(tabs, projectAccess, id, report);
		}));
	});

	// Updaters
	class ThreadMaybe {
		Thread thread;
	}
	ThreadMaybe worker = new ThreadMaybe();
	// Reruns everything that depends on the selected action: button states, status text and
	// border, the streamed log, and the result, metric and parameter models. It runs on selection
	// changes, on build change notifications, and once at startup.
	Runnable resetAfterTestChange = () -> {
		TestResult selectedTest = actionNameTable.getSelectionModel().isSelectionEmpty() ?
		                          null : actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow()));

		exportButton.setEnabled(selectedTest != null);
		saveLogButton.setEnabled(selectedTest != null && selectedTest.result != null);
		saveDataButton.setEnabled(selectedTest != null && selectedTest.result != null);
		exportParameterButton.setEnabled(selectedTest != null && parameterComboBox.getSelectedItem() != null);
		// Enabled only when the result is exactly false. A true result, or a null result that is
		// not yet known, disables blame.
		blame.setEnabled(selectedTest != null && selectedTest.result != null && !selectedTest.result);
		description.setText(getDescriptionText(selectedTest));
		// The 10-pixel matte border takes the color BooleanRenderer gives for the result, or white
		// when nothing is selected.
		status.setBorder(new MatteBorder(10, 10, 10, 10, getBorderColor(selectedTest)));

		// The old log worker is interrupted and joined, so it has finished before the log is
		// cleared and a new worker starts. If the join itself is interrupted, the exception is
		// swallowed and worker.thread still refers to the old thread.
		if (worker.thread != null && worker.thread.isAlive()) {
			try {
				worker.thread.interrupt();
				worker.thread.join();
				worker.thread = null;
			} catch (InterruptedException __) {
			}
		}
		log.setText("");
		if (selectedTest != null) {
			// The worker streams lines off the event thread, so each line is appended through
			// invokeLater.
			RemoteProjectAccess.LogListener logListener = line -> SwingUtilities.invokeLater(() -> log.append(line + "\n"));
			Runnable runnable = () -> capabilityAccess.getLog(id, selectedTest.name, logListener, false, true);
			worker.thread = new Thread(runnable, "PerformanceTestDetails Log Worker");
			// As a daemon thread, the log worker does not keep the JVM alive.
			worker.thread.setDaemon(true);
			worker.thread.start();
		}

		try {
			// A null name is passed through to every model when no action is selected.
			String selectedTestName = selectedTest != null ? selectedTest.name : null;
			actionResultsModel.reset(selectedTestName);
			metricsNameModel.reset(selectedTestName);
			metricsResultsModel.reset(selectedTestName, null, true);
			// Must follow actionResultsModel.reset, because the combo model draws its items from
			// that model.
			parameterComboBoxModel.reset();
		} catch (IOException | InterruptedException ex) {
			// Load failures are reported through Errors.showInternal; the buttons and status set
			// above remain as updated.
			Errors.showInternal(null, ex);
		}
	};
	// Reloads only the metric results for the current action and metric pair, and updates the
	// metric save button label and the parameter export button. It leaves the log and other models
	// untouched.
	Runnable resetAfterMetricsChange = () -> {
		TestResult selectedTest = actionNameTable.getSelectionModel().isSelectionEmpty() ?
		                          null : actionNamesTableModel.get(actionNameTable.convertRowIndexToModel(actionNameTable.getSelectedRow()));
		String selectedMetric = metrics.getSelectionModel().isSelectionEmpty() ?
		                        null : metrics.getValueAt(metrics.getSelectedRow(), 0).toString();
		try {
			// Unlike the action reset, this call passes the selected metric and false as the last
			// argument.
			metricsResultsModel.reset(selectedTest != null ? selectedTest.name : null, selectedMetric, false);
			if (selectedTest != null && selectedMetric != null) {
				saveMetricsButton.setEnabled(true);
				saveMetricsButton.setText(saveMetricText + " (" + selectedMetric + ")");
				exportParameterButton.setEnabled(parameterComboBox.getSelectedItem() != null);
			} else {
				saveMetricsButton.setEnabled(false);
				saveMetricsButton.setText(saveMetricText);
				exportParameterButton.setEnabled(false);
			}
		} catch (InterruptedException e) {
			// An interruption here is only logged, so the buttons keep their previous states.
			LOGGER.fine("Thread interruption while resetting performance result model");
		}
	};

	actionNameTable.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
		// Runs the reset only once a selection gesture has finished, not for each intermediate
		// adjusting event.
		if (!e.getValueIsAdjusting()) {
			resetAfterTestChange.run();
		}
	});
	metrics.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
		if (!e.getValueIsAdjusting()) {
			resetAfterMetricsChange.run();
		}
	});
	// Only changed notifications for this view's own build id trigger a reset; added, removed and
	// closed events are ignored.
	SafeRemoteMap.Listener<BuildID> listener = new SafeRemoteMap.Listener<BuildID>() {
		@Override
		public void added(BuildID __) {
		}

		@Override
		public void removed(BuildID __) {
		}

		@Override
		public void changed(BuildID key) {
			if (id.equals(key)) {
				resetAfterTestChange.run();
			}
		}

		@Override
		public void closed() {
		}
	};
	projectAccess.addListener(listener);

	// The caller must close these: they unregister the listener, close three of the models, and
	// interrupt any running log worker.
	closeables.add(() -> projectAccess.removeListener(listener));
	closeables.add(actionNamesTableModel);
	closeables.add(metricsResultsModel);
	closeables.add(metricsNameModel);
	closeables.add(() -> {
		if (worker.thread != null) worker.thread.interrupt();
	});

	LOGGER.finest("creating UI - Details for " + id + " - Performance Tests (Controller initializing)");
	// Sets the initial button, label and border states for the empty selection before any action
	// is chosen.
	resetAfterTestChange.run();

	// If a test name was requested and found, selecting it fires the selection listener, which
	// loads its details.
	if (test != null) {
		// Select the requested test
		for (int index = 0; index < actionNamesTableModel.getRowCount(); index++) {
			TestResult result = actionNamesTableModel.get(index);
			if (result.name.equals(test)) {
				actionNameTable.getSelectionModel().setSelectionInterval(index, index);
				break;
			}
		}
	}

	setOrientation(JSplitPane.HORIZONTAL_SPLIT);
	setLeftComponent(testsScroller);
	setRightComponent(panel);
}

/**
 * Returns the color BooleanRenderer gives for the selected result, or white when nothing is
 * selected.
 */
private Color getBorderColor(TestResult selectedTest) {
	Color borderColor;
	if (selectedTest != null) {
		borderColor = BooleanRenderer.getColor(selectedTest.result);
	} else {
		borderColor = Color.WHITE;
	}
	return borderColor;
}

/**
 * Builds the status text from predicate and the result. For example, with predicate "Test", a
 * false result gives "Test failed", a null result gives "Test result unavailable (yet?)", and no
 * selection gives "Please select a Test".
 */
private String getDescriptionText(TestResult selectedTest) {
	String descriptionText = "";
	if (selectedTest != null) {
		if (selectedTest.result != null) {
			if (selectedTest.result) {
				descriptionText = predicate + " successful";
			} else {
				descriptionText = predicate + " failed";
			}
		} else {
			descriptionText = predicate + " result unavailable (yet?)";
		}
	} else {
		descriptionText = "Please select a " + predicate;
	}
	return descriptionText;
}

/**
 * Exports every metric of one action into a single CSV file with one row per benchmark and three
 * columns per parameter and metric pair. All downloading and parsing happens inside the callback,
 * after the user has chosen a file.
 */
private void save(Component parent, BuildID id, String action) {
	JFileChooserUtil.chooseFileAndSave(parent, false, JFileChooserUtil.generatePath(projectAccess.getName(), id.toIdSortedString(), actionType, action + "_metric", ".csv"), file -> {
		MetricsNameTableModel names = new MetricsNameTableModel(capabilityAccess, id);
		// A separate names model is built only to list the metric names; it is closed once they
		// are copied out.
		names.reset(action);
		MetricResults results = new MetricResults(capabilityAccess, id);
		results.setTest(action);
		results.fillMetaData();
		results.downloadFolder();
		results.parseDownloadFolder();

		// Benchmark and parameter lists are taken from the first parse, before clear empties the
		// results.
		final String[] benchmarks = results.getBenchmarks().toArray(new String[]{});
		final String[] parameters = results.getParameters().toArray(new String[]{});
		final String[] metrics = IntStream.range(0, names.getRowCount()).mapToObj(row -> names.get(row)).toArray(String[]::new);
		names.close();
		results.clear(true);

		// metric -> benchmark -> parameter -> value
		Map<String, Map<String, Map<String, Average<Double>>>> performances = new HashMap<>();
		for (String metric : metrics) {
			results.setMetric(metric);
			results.parseDownloadFolder();
			Map<String, Map<String, Average<Double>>> performancesForMetric = performances.get(metric);
			if (performancesForMetric == null) {
				performancesForMetric = new HashMap<>();
				performances.put(metric, performancesForMetric);
			}

			for (String benchmark : benchmarks) {
				Map<String, Average<Double>> performancesForBenchmark = performancesForMetric.get(benchmark);
				if (performancesForBenchmark == null) {
					performancesForBenchmark = new HashMap<>();
					performancesForMetric.put(benchmark, performancesForBenchmark);
				}

				for (String parameter : parameters) {
					performancesForBenchmark.put(parameter, results.getValue(benchmark, parameter));
				}
			}
			results.clear(true);
		}

		// With parameter "n=10" and metric "time", the header gets "n 10 time,n 10
		// time_error_down,n 10 time_error_up,". Every cell, including the last, is followed by a
		// comma.
		try (FileWriter writer = new FileWriter(file)) {
			// headers
			writer.write("Suite" + "," + "Benchmark" + ",");
			for (String parameter : parameters) {
				for (String metric : metrics) {
					writer.write(parameter.replace("=", " ") + " " + metric + ",");
					writer.write(parameter.replace("=", " ") + " " + metric + "_error_down" + ",");
					writer.write(parameter.replace("=", " ") + " " + metric + "_error_up" + ",");
				}
			}
			writer.append('\n');

			// content
			for (String benchmark : benchmarks) {
				// Benchmark names must contain a space: the text before the first space becomes
				// the suite and the rest becomes the benchmark, with underscores turned into
				// spaces. For example, "my_suite fast_sort" gives "my suite,fast sort,".
				writer.write(benchmark.substring(0, benchmark.indexOf(' ')).replace('_', ' ') + ",");
				writer.write(benchmark.substring(benchmark.indexOf(' ') + 1, benchmark.length()).replace('_', ' ') + ",");

				for (String parameter : parameters) {
					for (String metric : metrics) {

						Map<String, Map<String, Average<Double>>> performancesForMetric = performances.get(metric);
						if (performancesForMetric == null) {
							writer.write("" + "," + "" + "," + "" + ",");
						} else {
							Map<String, Average<Double>> performancesForBenchmark = performancesForMetric.get(benchmark);

							if (performancesForBenchmark == null) {
								writer.write("" + "," + "" + "," + "" + ",");
							} else {
								Average<Double> value = performancesForBenchmark.get(parameter);
								// A missing or NaN value still writes three empty cells, so the
								// columns stay aligned with the header.
								if (value == null || Double.isNaN(value.value)) {
									writer.write("" + "," + "" + "," + "" + ",");
								} else {
									writer.write(String.format("%.8f,%.8f,%.8f,", value.value, value.errorDown, value.errorUp));
								}
							}
						}
					}
				}
				writer.append('\n');
			}
		}
	});
}

/**
 * Snapshots the metric results table as currently shown, including any normalization, into CSV
 * text before asking for a file. Integral numbers are written without decimals, so 3.0 becomes "3"
 * and 2.5 becomes "2.50000000". NaN and null become empty cells.
 */
private void saveMetrics(Component parent, BuildID id, String tableName, String metric, MetricsResultsTableModel performanceModel) {
	StringBuilder metricsCsv = new StringBuilder();

	for (int col = 0; col < performanceModel.getColumnCount(); col++) {
		metricsCsv.append(performanceModel.getColumnName(col));
		metricsCsv.append(",");
	}
	metricsCsv.append("\n");

	for (int row = 0; row < performanceModel.getRowCount(); row++) {
		for (int col = 0; col < performanceModel.getColumnCount(); col++) {
			Object valueAt = performanceModel.getValueAt(row, col);
			if (valueAt == null) valueAt = "";
			if (valueAt instanceof Number) {
				Number number = (Number) valueAt;
				if (valueAt == null || Double.isNaN(number.doubleValue())) {
					valueAt = "";
				} else if (number.doubleValue() == number.longValue()) {
					valueAt = String.valueOf(number.longValue());
				} else {
					valueAt = String.format("%.8f", number.doubleValue());
				}
			}
			// Underscores become spaces in every cell, and each cell, including the last in a row,
			// is followed by a comma.
			metricsCsv.append(valueAt.toString().replace("_", " "));
			metricsCsv.append(",");
		}
		metricsCsv.append("\n");
	}

	JFileChooserUtil.chooseFileAndSave(parent, false, JFileChooserUtil.generatePath(projectAccess.getName(), id.toIdSortedString(), actionType, tableName + "_metric_" + metric, ".csv"), metricsFile -> {
		try (FileWriter writer = new FileWriter(metricsFile)) {
			writer.write(metricsCsv.toString());
		}
	});
}

/**
 * Builds three CSV texts across all actions. The results text holds a full pass/fail grid, the
 * negatives text lists every fail or unable entry, and the fails text lists only failures. After
 * the user picks a folder, it writes the three files and downloads each action's files and data.
 */
private void saveTestResultOverview(Component parent, ActionNamesTableModel actionNamesTableModel, BuildID id) {
	StringBuilder all = new StringBuilder();
	StringBuilder negatives = new StringBuilder();
	StringBuilder fails = new StringBuilder();

	for (int testId = 0; testId < actionNamesTableModel.getRowCount(); testId++) {
		LOGGER.fine(String.format("Generate test %d/%d", testId + 1, actionNamesTableModel.getRowCount()));

		TestResult testResult = actionNamesTableModel.get(testId);
		ActionResults actionResults = new ActionResults(capabilityAccess, id);
		// Results are loaded per action here, before the folder chooser, so the grid reflects the
		// data at click time.
		actionResults.reset(testResult.name, true);

		//Create title and header
		all.append(testResult.name + "\n");

		all.append("Suite");
		all.append(",");
		all.append("Benchmark");

		for (String parameter : actionResults.getParameters()) {
			all.append(",");
			all.append(parameter);
		}
		all.append("\n");


		negatives.append(testResult.name + "\n");
		negatives.append("Suite");
		negatives.append(",");
		negatives.append("Benchmark");
		negatives.append(",");
		negatives.append("Parameter");
		negatives.append(",");
		negatives.append("Failed project");
		negatives.append(",");
		negatives.append("Fail type");
		negatives.append("\n");


		fails.append(testResult.name + "\n");
		fails.append("Suite");
		fails.append(",");
		fails.append("Benchmark");
		fails.append(",");
		fails.append("Parameter");
		fails.append(",");
		fails.append("Failed project");
		fails.append("\n");

		for (String benchmark : actionResults.getBenchmarks()) {
			// Only the first two space-separated tokens are used; any further tokens in the
			// benchmark name are dropped.
			String suiteName = benchmark.split(" ")[0];
			String benchmarkName = benchmark.split(" ")[1];

			//Create test result overview
			all.append(suiteName);
			all.append(",");
			all.append(benchmarkName);

			for (String parameter : actionResults.getParameters()) {
				ExecutionResult[] results = actionResults.getResultsFor(benchmark).get(parameter);

				// A missing parameter entry leaves an empty cell.
				int nResults = results != null ? results.length : 0;
				all.append(",");
				for (int resIdx = 0; resIdx < nResults; resIdx++) {
					// Entries alternate between VM and Test by position. For example, index 0 is
					// VM, index 1 is Test, and index 2 is VM again.
					boolean vm = resIdx % 2 == 0;
					if (vm) {
						all.append(" VM=");
					} else {
						all.append(" Test=");
					}
					// A null outcome is written as "unable" and goes only to negatives. A false
					// outcome is written as "fail" and goes to both negatives and fails. A true
					// outcome is written as "run".
					if (results[resIdx].asBoolean() == null) {
						all.append("unable");
						negatives.append(suiteName);
						negatives.append(",");
						negatives.append(benchmarkName);
						negatives.append(",");
						negatives.append(parameter);
						negatives.append(",");
						negatives.append(vm ? "VM" : "Test");
						negatives.append(",");
						negatives.append("unable");
						negatives.append("\n");
					} else if (results[resIdx].asBoolean()) {
						all.append("run");
					} else {
						all.append("fail");
						negatives.append(suiteName);
						negatives.append(",");
						negatives.append(benchmarkName);
						negatives.append(",");
						negatives.append(parameter);
						negatives.append(",");
						negatives.append(vm ? "VM" : "Test");
						negatives.append(",");
						negatives.append("fail");
						negatives.append("\n");

						fails.append(suiteName);
						fails.append(",");
						fails.append(benchmarkName);
						fails.append(",");
						fails.append(parameter);
						fails.append(",");
						fails.append(vm ? "VM" : "Test");
						fails.append("\n");
					}
				}
			}
			all.append("\n");
		}
		all.append("\n");
		negatives.append("\n");
		fails.append("\n");
	}

	// The chooser is in folder mode here. mkdir creates the chosen folder if it does not exist,
	// and the three CSV files are then written into it.
	JFileChooserUtil.chooseFileAndSave(parent, true, JFileChooserUtil.generatePath(projectAccess.getName(), id.toIdSortedString(), actionType, "overview", null), dir -> {
		dir.mkdir();
		try (FileWriter writer = new FileWriter(dir + File.separator + "results.csv", false)) {
			writer.write(all.toString());
		}
		try (FileWriter writer = new FileWriter(dir + File.separator + "negatives.csv")) {
			writer.write(negatives.toString());
		}
		try (FileWriter writer = new FileWriter(dir + File.separator + "fails.csv")) {
			writer.write(fails.toString());
		}

		// Download Test Details
		for (int testId = 0; testId < actionNamesTableModel.getRowCount(); testId++) {
			LOGGER.fine(String.format("Generate test %d/%d", testId + 1, actionNamesTableModel.getRowCount()));

			TestResult testResult = actionNamesTableModel.get(testId);
			File testDir = new File(dir + File.separator + testResult.name);
			testDir.mkdir();
			// Each action's files are downloaded into a subfolder named after the action, with
			// ".test" and ".out" passed as extra arguments.
			capabilityAccess.getDirectory(id, testResult.name, testDir, ".test", ".out");
			// A subfolder with no visible files whose names do not start with a dot is deleted.
			// Otherwise, the action's data is written next to it as a .data file.
			if (Stream.of(testDir.getAbsoluteFile().listFiles()).filter(f -> !f.isHidden()).filter(f -> !f.getName().startsWith(".")).count() == 0) {
				FileUtil.deleteTree(testDir);
			} else {
				try (LogWriter out = new LogWriter(new FileWriter(dir + File.separator + testResult.name + ".data"))) {
					capabilityAccess.getData(id, testResult.name, out, true, false);
				}
			}
		}
	});
}

/**
 * Exports all metrics of one action for a single parameter, with one row per benchmark and three
 * columns per metric. The folder is downloaded once, and each metric is re-parsed for every
 * benchmark, so the number of parses equals benchmarks times metrics.
 */
private void saveParameter(Component parent, BuildID id, String testName, String parameter, MetricsNameTableModel metricsNameModel) {
	StringBuilder csv = new StringBuilder();

	MetricResults result = new MetricResults(capabilityAccess, id);
	result.setTest(testName);
	result.fillMetaData();
	result.downloadFolder();

	csv.append("Suite");
	csv.append(",");
	csv.append("Benchmark");
	csv.append(",");

	for (int metricNameIdx = 0; metricNameIdx < metricsNameModel.getRowCount(); metricNameIdx++) {
		String metric = (String) metricsNameModel.getValueAt(metricNameIdx, 0);
		csv.append(metric);
		csv.append(",");
		csv.append(metric + "_error_down");
		csv.append(",");
		csv.append(metric + "_error_up");
		csv.append(",");
	}
	csv.append("\n");

	List<String> benchmarks = result.getBenchmarks();
	for (int benchmarkNameIdx = 0; benchmarkNameIdx < benchmarks.size(); benchmarkNameIdx++) {
		String benchmark = benchmarks.get(benchmarkNameIdx);

		csv.append(benchmark.substring(0, benchmark.indexOf(' ')).replace("_", " "));
		csv.append(",");
		csv.append(benchmark.substring(benchmark.indexOf(' ') + 1).replace("_", " "));
		csv.append(",");

		for (int metricNameIdx = 0; metricNameIdx < metricsNameModel.getRowCount(); metricNameIdx++) {
			String metric = (String) metricsNameModel.getValueAt(metricNameIdx, 0);

			// The results are cleared and the metric set before every parse, so only the current
			// metric's values are read.
			result.clear(true);
			result.setMetric(metric);
			try {
				result.parseDownloadFolder();
			} catch (IOException e) {
				// A parse failure shows an error dialog and ends the export before the file
				// chooser opens, so nothing is written.
				Errors.show(parent, "Export Error", "Could not read the metrics of " + testName + "!", e);
				return;
			}
			Average<Double> valueAtObj = result.getValue(benchmark, parameter);

			String valueAt;
			if (valueAtObj == null || Double.isNaN(valueAtObj.doubleValue())) {
				// Two commas plus the separator appended below make three empty cells, matching
				// the value and two error columns.
				valueAt = ",,";
			} else {
				valueAt = String.format("%.8f,%.8f,%.8f", valueAtObj.doubleValue(), valueAtObj.errorDown, valueAtObj.errorUp);
			}
			csv.append(valueAt);
			csv.append(",");
		}
		csv.append("\n");
	}

	JFileChooserUtil.chooseFileAndSave(parent, false, JFileChooserUtil.generatePath(projectAccess.getName(), id.toIdSortedString(), actionType, testName + "_parameter_" + parameter, ".csv"), metricsFile -> {
		try (FileWriter writer = new FileWriter(metricsFile)) {
			writer.write(csv.toString());
		}
	});
}

/**
 * Does nothing when no capability access was chosen. Otherwise, the log is streamed through a
 * LogWriter into the chosen file inside the callback.
 */
private void saveLog(Component parent, BuildID id, String testName) {
	if (capabilityAccess != null) {
		JFileChooserUtil.chooseFileAndSave(parent, false, JFileChooserUtil.generatePath(projectAccess.getName(), id.toIdSortedString(), actionType, testName, ".log"), log -> {
			try (LogWriter out = new LogWriter(new FileWriter(log))) {
				capabilityAccess.getLog(id, testName, out, true, false);
			}
		});
	}
}

/**
 * Works in folder mode: the action's files are downloaded into the chosen folder, then its data is
 * written there as a .data file named after the action.
 */
private void saveData(Component parent, BuildID id, String testName) {
	if (capabilityAccess != null) {
		JFileChooserUtil.chooseFileAndSave(parent, true, JFileChooserUtil.generatePath(projectAccess.getName(), id.toIdSortedString(), actionType, testName, null), dir -> {
			capabilityAccess.getDirectory(id, testName, dir);
			try (LogWriter out = new LogWriter(new FileWriter(dir + File.separator + testName + ".data"))) {
				capabilityAccess.getData(id, testName, out, true, false);
			}
		});
	}
}
}
