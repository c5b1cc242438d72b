/*
 * Shows one build's outcome and live log, and offers saving and blaming. The constructor lays out
 * a status bar, a read-only log area and save buttons, then wires them to the build access of the
 * shared project data. A daemon worker streams log lines into the text area, and a map listener
 * re-runs a reset routine whenever this build's entry changes, so the buttons and colored border
 * follow the build result. The caller-supplied closeables list receives the listener removal and
 * the worker interrupt, so closing them detaches the view.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.details;

import at.jku.ssw.mevss.cerberus.ci.client.BlamingHelper;
import at.jku.ssw.mevss.cerberus.ci.client.LogWriter;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.data.SafeRemoteMap;
import at.jku.ssw.mevss.cerberus.ci.client.filechooser.JFileChooserUtil;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.BooleanRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.util.JCloseableTabbedPane;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.Closeable;
import java.io.FileWriter;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

public class BuildDetailsView extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Instance logger named after the runtime class's simple name.
     */
    Logger LOGGER = Logger.getLogger(getClass().getSimpleName());

    public BuildDetailsView(JCloseableTabbedPane tabs, RemoteProjectAccess data, BuildID id, List<Closeable> closeables) {
        createDetailsBuild(tabs, data, id, closeables);
    }

    /**
     * Builds the view first and wires the controller after it; the initial state comes from reset
     * and the log worker only at the end, once every component exists.
     */
    private void createDetailsBuild(JCloseableTabbedPane tabs, RemoteProjectAccess data, BuildID id,
            List<Closeable> closeables) {
        LOGGER.finer("creating UI - Details for " + id + " - Builds");
        // View
        LOGGER.finest("creating UI - Details for " + id + " - Builds (View)");
        JLabel description = new JLabel();
        JButton blame = new JButton("Blame (silently)");
        JPanel status = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        status.add(description);
        status.add(blame);
        JTextArea log = new JTextArea();
        log.setEditable(false);
        JScrollPane scroller = new JScrollPane(log);
        scroller.setBorder(new TitledBorder("Log"));
        JButton saveLog = new JButton("Save log");
        JButton saveBuild = new JButton("Save build");
        JPanel control = new JPanel();
        control.setLayout(new FlowLayout(FlowLayout.RIGHT));
        control.add(saveLog);
        control.add(saveBuild);
        setLayout(new BorderLayout());
        add(status, BorderLayout.NORTH);
        add(scroller, BorderLayout.CENTER);
        add(control, BorderLayout.SOUTH);
        // Controller
        LOGGER.finest("creating UI - Details for " + id + " - Builds (Controller)");

        // Logic
        saveLog.addActionListener(e -> saveBuildLog(log, data, id));
        // The log text area doubles as the parent component for the file chooser.
        saveBuild.addActionListener(e -> saveBuild(log, data, id));
        blame.addActionListener(e -> {
            // Disabled until the blame report callback arrives, so the blame cannot be started
            // again while one is running.
            blame.setEnabled(false);
            data.buildAccess.startBlame(id, null, (report) -> {
                // The report is handled through invokeLater, so the button and the new tab are
                // touched only on the event dispatch thread.
                SwingUtilities.invokeLater(() -> {
                    blame.setEnabled(true);
                    BlamingHelper.openBlameReport(tabs, data, id, report);
                });
            });
        });
        // Each streamed line is appended on the event dispatch thread, with a newline added per
        // line.
        RemoteProjectAccess.LogListener logListener = line -> SwingUtilities.invokeLater(() -> log.append(line + "\n"));
        Runnable logRunnable = () -> data.buildAccess.getLog(id, null, logListener, false, true);
        Thread worker = new Thread(logRunnable, "BuildDetails Log Worker");
        // Daemon, so a still-streaming log does not keep the JVM running.
        worker.setDaemon(true);

        // Maps the build result to the UI state; for example, null gives "Build in progress" with
        // all three buttons disabled, true enables both saves, and false enables only Save log and
        // Blame.
        Runnable reset = () -> {
            Boolean result = data.getValue(id).getBuildResult();
            saveLog.setEnabled(result != null);
            saveBuild.setEnabled(result != null && result);
            blame.setEnabled(result != null && !result);
            String descriptionText;
            if (result != null) {
                if (result) {
                    descriptionText = "Build successful";
                } else {
                    descriptionText = "Build failed";
                }
            } else {
                descriptionText = "Build in progress";
            }
            description.setText(descriptionText);
            status.setBorder(new MatteBorder(10, 10, 10, 10, BooleanRenderer.getColor(result)));
        };
        SafeRemoteMap.Listener<BuildID> listener = new SafeRemoteMap.Listener<BuildID>() {
            @Override
            public void added(BuildID __) {
            }

            @Override
            public void removed(BuildID __) {
            }

            @Override
            public void changed(BuildID key) {
                // Changes to other builds in the shared map are ignored, and add, remove and close
                // events do nothing here.
                if (id.equals(key)) {
                    reset.run();
                }
            }

            @Override
            public void closed() {
            }
        };
        data.addListener(listener);
        // The caller owns these closeables; running them unregisters this listener and interrupts
        // the log worker.
        closeables.add(() -> data.removeListener(listener));
        closeables.add(() -> worker.interrupt());

        // Init
        LOGGER.finest("creating UI - Details for " + id + " - Builds (Controller initializing)");
        // The listener is registered before this first reset, so a change made after the
        // registration still triggers another reset.
        reset.run();
        worker.start();
    }

    /**
     * Lets the user pick a target whose suggested path comes from the project name and the sorted
     * ID string with a ".log" suffix, then writes the full log through a LogWriter that
     * try-with-resources closes.
     */
    private static void saveBuildLog(Component parent, RemoteProjectAccess data, BuildID id) {
        JFileChooserUtil.chooseFileAndSave(parent, false,
                JFileChooserUtil.generatePath(data.getName(), id.toIdSortedString(), "build", null, ".log"),
                (log) -> {
                    try (LogWriter out = new LogWriter(new FileWriter(log))) {
                        data.buildAccess.getLog(id, null, out, true, false);
                    }
                });
    }

    /**
     * Passes true rather than the log saver's false, suggests a path without an extension, and
     * hands the chosen target to getDirectory as the destination for the build's directory.
     */
    private static void saveBuild(Component parent, RemoteProjectAccess data, BuildID id) {
        JFileChooserUtil.chooseFileAndSave(parent, true,
                JFileChooserUtil.generatePath(data.getName(), id.toIdSortedString(), "build", null, null),
                (dir) -> data.buildAccess.getDirectory(id, null, dir));
    }
}
