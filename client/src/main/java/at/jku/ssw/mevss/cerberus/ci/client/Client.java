/*
 * Provides the static startup steps of the client: asking for master host and port, looking up the
 * remote master in an RMI registry, choosing a project, and opening the main window on its own
 * thread. The chosen connection and project are saved through AutoConfig under "url" and
 * "project", and the last connection is also kept in a static field so the main window can be
 * reopened later. The helpers also format build headers and suspect lists and collect files
 * recursively.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.DateRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.view.main.MainFrame;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;

import java.io.File;
import java.net.SocketException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Client {

	public static class ConnectionData {
		public final String host;
		public final int port;

		public ConnectionData(String host, int port) {
			this.host = host;
			this.port = port;
		}
	}

	private static Logger LOGGER = Logger.getLogger(Client.class.getSimpleName());
	/**
	 * Set only by a successful getConnection; startMainWithLastKnowConnection depends on it.
	 */
	private static ConnectionData LAST_CONNECTION;

	public static ConnectionData getConnection(String defaultconnection) {
		String host;
		int port;
		// Repeats until a host and a non-negative port are parsed; dialog cancellation is the only
		// other exit, returning null.
		do {
			host = null;
			port = -1;

			if (defaultconnection == null) {
				defaultconnection = AutoConfig.getOrElse("url", "127.0.0.1:1099");
			}

			final String input;
			// A trailing '!' means use the value without prompting: "srv:1099!" connects straight
			// to srv:1099. Stripping the marker makes a retry after a bad value show the dialog
			// instead of looping.
			if (defaultconnection.endsWith("!")) {
				input = defaultconnection.substring(0, defaultconnection.length() - 1);
				// without the marker, so that the prompt shows it if it cannot be used
				defaultconnection = input;
			} else {
				input = (String) JOptionPane.showInputDialog(null, "Connection data for master:", "Master", JOptionPane.QUESTION_MESSAGE, null, null, defaultconnection);
				if (input == null)
					return null;
			}
			// The split is at the first ':', so "a:b:c" gives host "a" and the unparsable port
			// "b:c". A negative port such as "-1" parses but makes the loop repeat without an
			// error message.
			if (input.contains(":")) {
				host = input.substring(0, input.indexOf(":"));
				String portString = input.substring(input.indexOf(":") + 1, input.length());
				try {
					port = Integer.parseInt(portString);
				} catch (NumberFormatException nfe) {
					Errors.show(null, "Input Error", "Illegal value for port! (" + portString + ")", nfe);
				}
			} else {
				Errors.show(null, "Input Error", "Illegal syntax for connection data!", null);
			}
		} while (host == null || port < 0);
		AutoConfig.set("url", host + ":" + port);
		return LAST_CONNECTION = new ConnectionData(host, port);
	}

	public static String createDetailsHeader(BuildID id, BuildInfo info) {
		// Yields, for example, OS, architecture, address length, the quoted build name, then the
		// build time in DateRenderer's format.
		return id.getOS() + " " + id.getArchitecture() + " " + id.getAddressLength() + " \"" + info.getName() + "\" " + DateRenderer.FORMAT.format(info.getTime());
	}

	public static String createSuspectList(String[] suspects) {
		// An empty array yields "unknown", and {"a", "b"} yields "a, b".
		if (suspects.length == 0)
			return "unknown";
		StringBuilder string = new StringBuilder();
		for (int i = 0; i < suspects.length; ++i) {
			if (i > 0)
				string.append(", ");
			string.append(suspects[i]);
		}
		return string.toString();
	}

	/**
	 * Recurses depth-first into subdirectories; a null ending matches every file.
	 */
	public static List<File> listf(File directory, String ending) {
		List<File> files = new ArrayList<File>();
		File[] fList = directory.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, which is treated here as
		// an empty directory.
		fList = (fList != null ? fList : new File[0]);
		for (File file : fList) {
			if (file.isFile()) {
				if (ending == null || file.getName().endsWith(ending)) {
					files.add(file);
				}
			} else if (file.isDirectory()) {
				files.addAll(listf(file, ending));
			}
		}
		return files;
	}

	public static void startMainWithLastKnowConnection() {
		if (LAST_CONNECTION != null) {
			try {
				// Reconnects with the stored host and port, and passes a null project so
				// getProject falls back to the saved "project" setting.
				RemoteMaster master = getMaster(LAST_CONNECTION);
				// getMaster has already reported the error if the master is unreachable
				if (master != null)
					startMain(LAST_CONNECTION.host, master, null);
			} catch (SocketException | NotBoundException e) {
				Errors.show(null, "Error", "Could not start client", e);
			}
		} else {
			LOGGER.warning("startMainWithLastKnowConnection may only be used after at least one call of getConnection and getMaser");
		}
	}

	public static void startMain(String host, RemoteMaster master) {
		startMain(host, master, null);
	}

	public static void startMain(String host, RemoteMaster master, String projectName) {
		RemoteProject project = getProject(master, projectName);
		// A null project means the user cancelled or a remote error was already reported.
		if (project == null)
			return;

		Thread thread = new Thread(() -> mainSafely(host, master, project), "Main");
		thread.start();
	}

	public static RemoteProject getProject(RemoteMaster master, String name) {
		try {
			RemoteProject project = null;
			// Resolution order: the given name, then the saved setting, then the master's list. A
			// single project is taken without asking; otherwise the user picks one from a dialog.
			if (name == null) {
				name = AutoConfig.get("project");
			}
			LOGGER.info("accessing project");
			if (name != null) {
				project = master.getProject(name);
			}
			if (project == null) {
				String[] names = master.getProjects();
				if (names.length == 1)
					name = names[0];
				else {
					name = (String) JOptionPane.showInputDialog(null, "Open Project", "Project", JOptionPane.QUESTION_MESSAGE, null, names, null);
					if (name == null)
						return null;
				}
				project = master.getProject(name);
			}
			// The name is saved even when it came from the list, so the next start skips the
			// selection.
			AutoConfig.set("project", name);
			return project;
		} catch (RemoteException e) {
			Errors.show(null, "Connection Error", "Error selecting project!", e);
			return null;
		}
	}

	public static void mainSafely(String host, RemoteMaster master, RemoteProject project) {
		try {
			JFrame frame = MainFrame.create(host, master, project);
			WindowClosedListener listener = new WindowClosedListener();
			frame.addWindowListener(listener);
			// Blocks the "Main" thread started by startMain until the window listener reports the
			// frame closed.
			listener.waitForClosed();
		} catch (Exception e) {
			Errors.show(null, "Error", "Unexepcted error!", e);
		}
	}

	public static RemoteMaster getMaster(ConnectionData connection) throws NotBoundException, SocketException {
		try {
			LOGGER.info("connecting to master");
			Registry registry = LocateRegistry.getRegistry(connection.host, connection.port);
			// A RemoteException is reported here and turned into null, while NotBoundException and
			// SocketException propagate to the caller.
			return (RemoteMaster) registry.lookup("CI_Master");
		} catch (RemoteException re) {
			Errors.show(null, "Connection Error", "Cannot reach master at " + connection.host + ":" + connection.port + "!", re);
			return null;
		}
	}
}
