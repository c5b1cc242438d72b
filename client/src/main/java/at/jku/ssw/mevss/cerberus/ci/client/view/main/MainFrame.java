/*
 * Builds and shows the main client window for one remote project. It wraps the master and the
 * project in a RemoteProjectAccess, then adds the menu bar, the tab pane with its Overview and
 * History tabs, and a version label. The access object lives exactly as long as the window: any
 * dispose, whether from the close button, the Exit item or the error handler, ends in
 * windowClosed, which closes the access.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.main;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.client.view.history.HistoryView;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.shared.Version;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static Logger LOGGER = Logger.getLogger(MainFrame.class.getName());

	public static JFrame create(String host, RemoteMaster master, RemoteProject project) throws Exception {
		JFrame frame = new JFrame();
		// set up connection
		LOGGER.info("setting up interface to remote project");
		// Handed to RemoteProjectAccess, so uncaught errors from its work show a dialog and
		// dispose the frame, which in turn closes the access through windowClosed.
		Thread.UncaughtExceptionHandler errorhandler = (t, e) -> {
			Errors.show(frame, "Error", "An error has occoured!", e);
			frame.dispose(); // abort
		};
		RemoteProjectAccess data = new RemoteProjectAccess(host, master, project, errorhandler);
		// set up UI
		LOGGER.info("setting up UI");
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage("./cerberus_icon.jpg"));
		frame.setTitle("Cerberus CI Client - " + project.getName());
		// windowClosed only fires on dispose; with the default HIDE_ON_CLOSE the remote access
		// would stay open after the window is closed.
		frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		// This size only feeds pack; the frame is maximized afterwards, so it mainly sets the size
		// after un-maximizing.
		frame.setPreferredSize(new Dimension(1000, 1000));
		// add menu
		CerberusMenuBar menuBar = new CerberusMenuBar(frame, data);
		frame.setJMenuBar(menuBar);

		JPanel panel = new JPanel();
		frame.getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
		CerberusCloseableTabbedPane tabs = new CerberusCloseableTabbedPane(frame);
		tabs.addOverview(data);
		HistoryView historyView = tabs.addHistory(data);
		tabs.addChangeListener((e) -> {
			// Index 1 is the History tab only because addOverview runs before addHistory;
			// inserting a tab ahead of them would break this check.
			if (((CerberusCloseableTabbedPane) e.getSource()).getSelectedIndex() == 1) { // is history tab
				historyView.onOpen();
			}
		});
		JLabel version = new JLabel("Version: " + Version.get());
		panel.add(tabs, BorderLayout.CENTER);
		panel.add(version, BorderLayout.SOUTH);
		// add listener
		frame.addWindowListener(new WindowListener() {
			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Failures while closing are logged rather than shown, since the window is already
				// gone.
				try {
					data.close();
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE, "error", ex);
				}
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

		});
		frame.pack();
		// OR-ing keeps any existing state bits and adds maximization in both directions.
		frame.setExtendedState(frame.getExtendedState() | javax.swing.JFrame.MAXIMIZED_BOTH);
		frame.setVisible(true);
		LOGGER.info("opened");
		return frame;
	}

}
