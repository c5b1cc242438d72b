/*
 * Builds a Swing panel that stacks a schedule text area above three sortable tables for builds,
 * functional tests and performance tests, all reading from one RemoteProjectAccess. All
 * construction happens in createOverview, so the panel is complete as soon as the constructor
 * returns. Each table model gets two callbacks: one opens a details tab in the shared tabbed pane,
 * the other opens a StartBuildDialog for the row's environment. The two test tables share
 * OverviewTestsModel and differ only in the capability they show, the details tab they open and
 * which array of the dialog receives the row's test name.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.overview;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.model.overview.OverviewBuildsModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.overview.OverviewTestsModel;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanArrayRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.DateRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.RunnableRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.view.dialogs.StartBuildDialog;
import at.jku.ssw.mevss.cerberus.ci.client.view.main.CerberusCloseableTabbedPane;
import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

/**
 * The overview view shows an overview of the schedule, builds and functional and performance tests.
 */
public class OverviewView extends JPanel {

	private static final long serialVersionUID = 1L;

    /**
     * Per-instance logger named after the runtime class's simple name, so a subclass would log
     * under its own name.
     */
    private final Logger LOGGER = Logger.getLogger(getClass().getSimpleName());

    /**
     * Create the overview view.
     * 
     * @param data the project access
     * @param tabs the communications to editor tabs
     */
    public OverviewView(RemoteProjectAccess data, CerberusCloseableTabbedPane tabs) {
        createOverview(data, tabs);
    }

    /**
     * Create and initialize the whole overview.
     * 
     * @param data  the project access
     * @param tabs the communications to editor tabs
     */
    private void createOverview(RemoteProjectAccess data, CerberusCloseableTabbedPane tabs) {
        LOGGER.fine("setting up UI - Overview");

		/*
         * Schedule
		 */
        LOGGER.finer("setting up UI - Overview - Schedule");

        JTextArea scheduleTextArea = new JTextArea();
        scheduleTextArea.setEditable(false);
        scheduleTextArea.setBackground(Color.WHITE);
        scheduleTextArea.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // The lambda queries data each time it runs, so Reload shows the current running task and
        // schedule rather than a cached copy. With running task "x" and schedule {"a","b"}, the
        // text becomes "Running:\n    -> x\nSchedule:\n    -> a\n    -> b". An empty schedule
        // leaves only the "Schedule:" seed from reduce.
        Runnable setScheduleText = () -> {
            String runningTest = "Running:\n    -> " + data.getRunningTask();
            String schedule = Stream.of(data.getSchedule()).reduce("Schedule:", (a, b) -> a + "\n    -> " + b);
            scheduleTextArea.setText(runningTest + "\n" + schedule);
        };
        // Filled once here so the text is visible before the first Reload click.
        setScheduleText.run();

        JButton btnReloadSchedule = new JButton("Reload");
        btnReloadSchedule.addActionListener(e -> setScheduleText.run());

        JPanel schedulePanel = new JPanel(new BorderLayout(10, 0));
        schedulePanel.setBorder(new TitledBorder("Schedule"));
        schedulePanel.add(scheduleTextArea, BorderLayout.CENTER);
        schedulePanel.add(btnReloadSchedule, BorderLayout.EAST);

		/*
		 * Build table
		 */
        LOGGER.finer("setting up UI - Overview - Builds");

        JTable builds = new JTable();
        // The details callback passes null as the test, opening details for the build itself. The
        // start callback converts the row's id to an environment with toEnv and opens the dialog
        // without test lists.
        builds.setModel(new OverviewBuildsModel(data, id -> tabs.openTestDetails(data, id, null), id -> new StartBuildDialog(data, id.toEnv(), null, null, false)));
        builds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        builds.setDefaultRenderer(Date.class, new DateRenderer());
        builds.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        builds.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
        // One RunnableRenderer instance serves as both renderer and editor for Runnable columns,
        // so a cell the model marks editable is drawn and clicked through the same object.
        builds.setDefaultRenderer(Runnable.class, RunnableRenderer.INSTANCE);
        builds.setDefaultEditor(Runnable.class, RunnableRenderer.INSTANCE);
        // Sorting by header click reorders view rows only, so view row indices can differ from
        // model indices.
        builds.setAutoCreateRowSorter(true);
        // Header subclass that shows each column's name as a tooltip, which makes narrow,
        // truncated headers readable. getColumnIndexAtX returns -1 outside any column, and the
        // tooltip is then null, so none is shown. The index it returns is a view index, which
        // matches what getColumnName expects.
        builds.setTableHeader(new JTableHeader(builds.getColumnModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent e) {
                java.awt.Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                return index < 0 ? null : builds.getColumnName(index);
            }
        });

        JScrollPane buildsScroller = new JScrollPane(builds);
        buildsScroller.setBorder(new TitledBorder("Builds"));

		/*
		 * Functional tests overview table
		 */
        LOGGER.finer("setting up UI - Overview - Tests");

        JTable testsTable = new JTable();
        // For functional tests the details callback passes the test name, and the dialog gets that
        // test in its first array and an empty second array.
        testsTable.setModel(new OverviewTestsModel(data, (id, test) -> tabs.openTestDetails(data, id, test),
                (env, test) -> new StartBuildDialog(data, env, new String[]{test}, new String[0], false),
                Capability.FUNCTIONAL_TEST));
        testsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        testsTable.setAutoCreateRowSorter(true);
        testsTable.setDefaultRenderer(Date.class, new DateRenderer());
        testsTable.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        testsTable.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
        testsTable.setDefaultRenderer(Runnable.class, RunnableRenderer.INSTANCE);
        testsTable.setDefaultEditor(Runnable.class, RunnableRenderer.INSTANCE);
        testsTable.setTableHeader(new JTableHeader(testsTable.getColumnModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent e) {
                java.awt.Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                return index < 0 ? null : testsTable.getColumnName(index);
            }
        });

        JScrollPane testsScroller = new JScrollPane(testsTable);
        testsScroller.setBorder(new TitledBorder("Tests"));

		/*
		 * Performance tests overview table
		 */
        LOGGER.finer("setting up UI - Overview - Tests");

        JTable performanceTestsTable = new JTable();
        // Performance tests open a performance details tab instead, and the test name goes into
        // the dialog's second array with the first left empty.
        performanceTestsTable.setModel(new OverviewTestsModel(data, (id, test) -> tabs.openPerformanceTestDetails(data, id, test),
                (env, test) -> new StartBuildDialog(data, env, new String[0], new String[]{test}, false),
                Capability.PERFORMANCE_TEST));
        performanceTestsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        performanceTestsTable.setAutoCreateRowSorter(true);
        performanceTestsTable.setDefaultRenderer(Date.class, new DateRenderer());
        performanceTestsTable.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        performanceTestsTable.setDefaultRenderer(Boolean[].class, new BooleanArrayRenderer());
        performanceTestsTable.setDefaultRenderer(Runnable.class, RunnableRenderer.INSTANCE);
        performanceTestsTable.setDefaultEditor(Runnable.class, RunnableRenderer.INSTANCE);
        performanceTestsTable.setTableHeader(new JTableHeader(performanceTestsTable.getColumnModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent e) {
                java.awt.Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                return index < 0 ? null : performanceTestsTable.getColumnName(index);
            }
        });

        JScrollPane performanceTestsScroller = new JScrollPane(performanceTestsTable);
        performanceTestsScroller.setBorder(new TitledBorder("Performance Tests"));

		/*
		 *	Set layout
		 */

        // Schedule, builds and test tables stacked vertically
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // BoxLayout along Y_AXIS places components top to bottom in the order they are added.
        add(schedulePanel);
        add(buildsScroller);
        add(testsScroller);
        add(performanceTestsScroller);
    }
}
