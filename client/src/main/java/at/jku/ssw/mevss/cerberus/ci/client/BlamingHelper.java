/*
 * Builds the Swing tab that shows a blame report for one build. The report panel lists each
 * suspect with a button and one bordered panel per problem, and each problem panel shows the
 * problem text and its reasons. The three createBlameReport overloads nest in that order: report,
 * then suspect, then problem. The button asks the project access object to blame again and notify,
 * on a background thread.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.util.JCloseableTabbedPane;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BlameReport;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BlameReportProblem;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class BlamingHelper {

	/**
	 * Each reason is followed by a blank line, so reasons appear as separate paragraphs in the
	 * read-only text area.
	 */
	private static Component createBlameReport(int id, String problem, String[] reasons) {
		JLabel header = new JLabel(problem);
		JTextArea area = new JTextArea();
		area.setBorder(new TitledBorder("Reasons"));
		area.setEditable(false);
		for (int i = 0; i < reasons.length; ++i) {
			area.append(reasons[i]);
			area.append("\n\n");
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Problem " + id));
		panel.add(header, BorderLayout.NORTH);
		panel.add(area, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The header text serves as the tab's key: the content is built and added only when
	 * selectTab(header) returns false.
	 */
	public static void openBlameReport(JCloseableTabbedPane tabs, RemoteProjectAccess data, BuildID id, BlameReport report) {
		String header = createBlameReportHeader(id, data.getValue(id));
		if (!tabs.selectTab(header)) {
			JComponent content = createBlameReport(data, id, report);
			tabs.addTab(header, null, content, true, null);
		}
	}

	private static String createBlameReportHeader(BuildID id, BuildInfo info) {
		return "Blame Report for " + Client.createDetailsHeader(id, info);
	}

	/**
	 * Suspects are iterated in the order the report returns them, with one stacked panel per
	 * suspect inside a scroll pane.
	 */
	private static JComponent createBlameReport(RemoteProjectAccess data, BuildID id, BlameReport report) {
		JLabel header = new JLabel("Suspects are " + Client.createSuspectList(report.getSuspects()) + ".");

		JPanel list = new JPanel();
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));

		for (String suspect : report.getSuspects()) {
			list.add(createBlameReport(data, id, suspect, report.getProblemsCausedBy(suspect)));
		}

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Suspects"));
		panel.add(header, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	private static Component createBlameReport(RemoteProjectAccess data, BuildID id, String suspect, BlameReportProblem[] problems) {
		final JButton notify = new JButton("Reblame and Notify");
		notify.addActionListener((e) -> {
			startBlameAndNotify(data, id, suspect);
		});

		JPanel control = new JPanel(new BorderLayout());
		control.add(notify, BorderLayout.EAST);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder("Suspect " + suspect));
		panel.add(control);

		// Problems are numbered from zero, so the first is titled "Problem 0".
		int i = 0;
		for (BlameReportProblem problem : problems) {
			panel.add(createBlameReport(i++, problem.problem, problem.changes));
		}
		return panel;
	}

	private static void startBlameAndNotify(RemoteProjectAccess data, BuildID id, String suspect) {
		// Running the remote call off the listener's thread lets the click return at once; as a
		// daemon, the thread does not keep the JVM alive at exit.
		Thread thread = new Thread(() -> data.blameAndNotify(id.getID(), suspect));
		thread.setDaemon(true);
		thread.start();
	}
}
