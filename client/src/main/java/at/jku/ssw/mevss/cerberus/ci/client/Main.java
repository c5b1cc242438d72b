/*
 * Starts the client from the command line, taking optional host, port and project arguments, and
 * retries the connection until the main window is launched or the user cancels.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class Main {

	private static final Logger LOGGER = Logger.getLogger("cerberus.client");

	public static void main(String[] args) {
		String host = args.length >= 1 && args[0].trim().length() > 0 ? args[0].trim() : null;
		// Blank arguments count as absent, and a url is formed only when both host and port are
		// given.
		String port = args.length >= 2 && args[1].trim().length() > 0 ? args[1].trim() : null;
		String project = args.length >= 3 && args[2].trim().length() > 0 ? args[2].trim() : null;
		String url = host != null && port != null ? host + ":" + port : null;
		main(url, project);
	}

	public static void main(String defaultconnection, String project) {
		while (true) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				Client.ConnectionData connection = Client.getConnection(defaultconnection);
				if (connection == null)
					return;
				RemoteMaster master = Client.getMaster(connection);
				if (master == null) {
					// Clearing the default makes the next prompt start from the saved "url"
					// setting or the local default.
					defaultconnection = null;
					continue;
				}
				Client.startMain(connection.host, master, project);
				return;
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE, "Unexpected error", t);
				Errors.showInternal(null, t);
			}
		}
	}
}
