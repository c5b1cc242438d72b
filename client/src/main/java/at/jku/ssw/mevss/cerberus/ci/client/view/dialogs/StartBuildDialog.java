/*
 * Modal-free dialog for starting a manual build, shown as soon as it is constructed. It lists
 * every available environment, functional test and performance test as a checkbox, preselecting
 * them from the constructor arguments, and adds a deploy checkbox only when deploy is requested.
 * Start closes the dialog and passes the chosen name, the selected environments, the selected
 * tests of both kinds as one array, and the deploy flag to the project data. Start stays enabled
 * only while at least one environment is checked.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.dialogs;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class StartBuildDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Logger LOGGER = Logger.getLogger(getClass().getSimpleName());

    /**
     * The constructor arguments only set the initial checkbox states; a null array means
     * everything of that kind starts selected.
     */
    private final RemoteProjectAccess data;
    private final BuildID env;
    private final String[] testNames;
    private final String[] performanceTestNames;
    private final boolean deploy;
    private final BuildID[] availableEnvs;
    private final String[] availableFunctionalTests;
    private final String[] availablePerformanceTests;

    public StartBuildDialog(RemoteProjectAccess data, BuildID env, String[] testNames, String[] performanceTestNames,
            boolean deploy) {
        this.data = data;
        this.env = env;
        this.testNames = testNames;
        this.performanceTestNames = performanceTestNames;
        this.deploy = deploy;
        // The available lists are fetched once here, so the dialog does not follow later changes
        // on the remote side.
        this.availableEnvs = data.getEnvironments();
        this.availableFunctionalTests = data.getFunctionalTests();
        this.availablePerformanceTests = data.getPerformanceTests();
        // Lays out the dialog and also makes it visible.
        buildStartBuildDialog();
    }

    private void buildStartBuildDialog() {
        LOGGER.fine("Start building \"Start build\" dialog");
        setTitle("Start Manual Build");
        setLocation(150, 150);

        JPanel environmentsPanel = new JPanel();
        Map<BuildID, JCheckBox> environmentsCheckBoxes = new HashMap<>();
        buildEnvironmentsPanel(environmentsPanel, environmentsCheckBoxes);

        JPanel testsPanel = new JPanel();
        Map<String, JCheckBox> testsCheckBoxes = new HashMap<>();
        buildTestsPanel(testsPanel, testsCheckBoxes);

        JPanel performanceTestsPanel = new JPanel();
        Map<String, JCheckBox> performanceTestsCheckBoxes = new HashMap<>();
        buildPerformanceTestsPanel(performanceTestsPanel, performanceTestsCheckBoxes);

        JPanel deployPanel = new JPanel();
        deployPanel.setLayout(new BoxLayout(deployPanel, BoxLayout.Y_AXIS));
        JCheckBox deployBox = new JCheckBox();
        deployBox.setSelected(deploy);
        JLabel deployLabel = new JLabel("Deploy");
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT));
        p.add(deployBox);
        p.add(deployLabel);
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        deployPanel.add(p);

        // control panel
        JTextField buildNameTextField = new JTextField("manual (" + System.getProperty("user.name") + ")");
        JButton startButton = new JButton("Start");
        // Start both disposes the dialog and submits the build; the submission reads the text
        // field and checkboxes at the moment of the click.
        startButton.addActionListener(__ -> dispose());
        startButton.addActionListener(__ -> data.startBuild(buildNameTextField.getText(),
                getBuildsToBuild(environmentsCheckBoxes),
                getActionsToExecute(testsCheckBoxes, performanceTestsCheckBoxes), deployBox.isSelected()));
        // ORs all environment selections with false as the identity, so with no environments at
        // all, or none checked, Start stays disabled.
        Runnable resetStart = () -> startButton
                .setEnabled(environmentsCheckBoxes.values().stream().map(box -> box.isSelected()).reduce(false,
                        (b1, b2) -> b1 || b2));
        // Only environment boxes re-evaluate Start; test and deploy boxes have no effect on it.
        environmentsCheckBoxes.values().stream().forEach(box -> box.addActionListener(e -> resetStart.run()));
        resetStart.run();
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(startButton);
        buttons.add(cancelButton);

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.setBorder(new TitledBorder("Control"));
        controlPanel.add(buildNameTextField, BorderLayout.CENTER);
        controlPanel.add(buttons, BorderLayout.EAST);

        JPanel insidePanel = new JPanel();
        insidePanel.setLayout(new BoxLayout(insidePanel, BoxLayout.Y_AXIS));
        insidePanel.add(environmentsPanel);
        insidePanel.add(testsPanel);
        insidePanel.add(performanceTestsPanel);
        // When deploy is false the deploy box is neither shown nor selected, so startBuild always
        // receives false.
        if (deploy) {
            insidePanel.add(deployPanel);
        }

        JScrollPane scrollPane = new JScrollPane(insidePanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        containerPanel.add(scrollPane);
        containerPanel.add(controlPanel);
        getContentPane().add(containerPanel);

        pack();
        setVisible(true);
    }

    private void buildEnvironmentsPanel(JPanel environmentsPanel, Map<BuildID, JCheckBox> envBoxes) {
        environmentsPanel.setLayout(new BoxLayout(environmentsPanel, BoxLayout.Y_AXIS));
        environmentsPanel.setBorder(new TitledBorder("Environments"));
        for (int i = 0; i < availableEnvs.length; i++) {
            BuildID e = availableEnvs[i];
            JCheckBox box = new JCheckBox();
            // Keyed by BuildID, so environments that are equal share one map entry and only the
            // last box of that group is read at Start.
            envBoxes.put(e, box);
            // A null env checks every environment; otherwise only the entry equal to env starts
            // checked, for example just the second of three.
            box.setSelected(env == null || env.equals(e));
            JLabel label = new JLabel(e.toString());
            // Adding the label to p below moves it there, because a Swing component has only one
            // parent, so it ends up beside its box.
            environmentsPanel.add(label);
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.LEFT));
            p.add(box);
            p.add(label);
            p.setAlignmentX(Component.LEFT_ALIGNMENT);
            environmentsPanel.add(p);
        }
    }

    private void buildTestsPanel(JPanel testsPanel, Map<String, JCheckBox> testBoxes) {
        testsPanel.setLayout(new BoxLayout(testsPanel, BoxLayout.Y_AXIS));
        testsPanel.setBorder(new TitledBorder("Functional tests"));
        for (int i = 0; i < availableFunctionalTests.length; i++) {
            String test = availableFunctionalTests[i];
            JCheckBox box = new JCheckBox();
            testBoxes.put(test, box);
            // Checked when testNames is null or ArraysUtil.contains reports the test in testNames.
            box.setSelected(testNames == null || ArraysUtil.contains(testNames, test));
            JLabel label = new JLabel(test);
            // Same reparenting as in the environments panel: the label finally sits in p.
            testsPanel.add(label);
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.LEFT));
            p.add(box);
            p.add(label);
            p.setAlignmentX(Component.LEFT_ALIGNMENT);
            testsPanel.add(p);
        }
    }

    private void buildPerformanceTestsPanel(JPanel performanceTestsPanel,
            Map<String, JCheckBox> performanceTestBoxes) {
        performanceTestsPanel.setLayout(new BoxLayout(performanceTestsPanel, BoxLayout.Y_AXIS));
        performanceTestsPanel.setBorder(new TitledBorder("Performance tests"));
        for (int i = 0; i < availablePerformanceTests.length; i++) {
            String performanceTestName = availablePerformanceTests[i];
            JCheckBox box = new JCheckBox();
            // Same preselection rule as for functional tests, applied to performanceTestNames.
            box.setSelected(performanceTestNames == null
                    || ArraysUtil.contains(performanceTestNames, performanceTestName));
            performanceTestBoxes.put(performanceTestName, box);
            JLabel label = new JLabel(performanceTestName);
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.LEFT));
            p.add(box);
            p.add(label);
            p.setAlignmentX(Component.LEFT_ALIGNMENT);
            performanceTestsPanel.add(p);
        }
    }

    /**
     * The result follows HashMap iteration order, not the order shown in the dialog.
     */
    private BuildID[] getBuildsToBuild(Map<BuildID, JCheckBox> environmentsCheckBoxes) {
        return environmentsCheckBoxes.entrySet().stream().filter(e -> e.getValue().isSelected())
                .map(e -> e.getKey()).toArray((l) -> new BuildID[l]);
    }

    private String[] getActionsToExecute(Map<String, JCheckBox> testsCheckBoxes,
            Map<String, JCheckBox> performanceTestsCheckBoxes) {
        Stream<String> testsToExecute = testsCheckBoxes.entrySet().stream().filter(entry -> entry.getValue().isSelected())
                .map(entry -> entry.getKey());
        Stream<String> performanceTestsToExecute = performanceTestsCheckBoxes.entrySet().stream()
                .filter(e -> e.getValue().isSelected()).map(e -> e.getKey());
        // Selected functional tests come first, followed by selected performance tests; for
        // example, checked tests {a} and performance tests {p} give ["a", "p"].
        return Stream.of(testsToExecute, performanceTestsToExecute).flatMap(x -> x).toArray(String[]::new);
    }
}
