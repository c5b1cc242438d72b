/*
 * Menu bar of the main window with File, Project and Help menus. The first two Project items clear
 * the stored "project" setting and restart the client on its last known connection. The other four
 * open a StartBuildDialog on the shared RemoteProjectAccess, and differ only in the arguments they
 * pass.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.main;

import at.jku.ssw.mevss.cerberus.ci.client.AutoConfig;
import at.jku.ssw.mevss.cerberus.ci.client.Client;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.view.dialogs.StartBuildDialog;

import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class CerberusMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private RemoteProjectAccess data;
	private JFrame frame;

	public CerberusMenuBar(JFrame frame, RemoteProjectAccess data) {
		this.data = data;
		this.frame = frame;
		createMenuBar();
	}

	private void createMenuBar() {
		JMenu fm = new JMenu("File");
		add(fm);
		JMenuItem ei = new JMenuItem("Exit");
		fm.add(ei);
		// Disposing the frame rather than exiting the JVM lets MainFrame's window listener close
		// the remote access and leaves other project windows running.
		ei.addActionListener((e) -> frame.dispose());

		JMenu pm = new JMenu("Project");
		add(pm);
		JMenuItem si = new JMenuItem("Switch project ...");
		pm.add(si);
		si.addActionListener((e) -> {
			// Unlike the next item, this one disposes the current window first, so the project is
			// replaced rather than opened alongside it.
			frame.dispose();
			AutoConfig.set("project", null);
			Client.startMainWithLastKnowConnection();
		});
		JMenuItem sc = new JMenuItem("Open another project ...");
		pm.add(sc);
		sc.addActionListener((e) -> {
			AutoConfig.set("project", null);
			Client.startMainWithLastKnowConnection();
		});
		pm.addSeparator();
		JMenuItem bi = new JMenuItem("Build ...");
		pm.add(bi);
		// All four dialog items pass the same data and a null environment; they differ only in
		// which of the two array arguments are empty rather than null, and only Deploy sets the
		// final flag.
		bi.addActionListener((e) -> new StartBuildDialog(data, null, new String[0], new String[0], false));

		JMenuItem ti = new JMenuItem("Functional test ...");
		pm.add(ti);
		ti.addActionListener((e) -> new StartBuildDialog(data, null, null, new String[0], false));

		JMenuItem pti = new JMenuItem("Performance test ...");
		pm.add(pti);
		pti.addActionListener((e) -> new StartBuildDialog(data, null, new String[0], null, false));

		JMenuItem di = new JMenuItem("Deploy ...");
		pm.add(di);
		di.addActionListener((e) -> new StartBuildDialog(data, null, new String[0], new String[0], true));

		JMenu hm = new JMenu("Help");
		add(hm);
		JMenuItem ai = new JMenuItem("About Cerberus");
		hm.add(ai);
		ai.addActionListener((e) -> showAbout());
	}

	/**
	 * Each call opens a new always-on-top window centred on the screen, with both images read from
	 * paths relative to the working directory; closing it uses JFrame's default, which only hides
	 * it.
	 */
	private static void showAbout() {
		Icon icon = new ImageIcon("./monkey.gif");
		JLabel label = new JLabel(icon);
		JFrame f = new JFrame("About Cerberus");
		f.getContentPane().add(label);
		f.setIconImage(Toolkit.getDefaultToolkit().getImage("./cerberus_icon.jpg"));
		f.setAlwaysOnTop(true);
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}

}
