/*
 * Starts a slave: parses host, port, priority and capability flags from the command line, then
 * connects to the master again and again until a session ends normally. Each attempt opens a
 * RemoteSlaveImpl and blocks in join. The process exits with 0 when join returns true and with 1
 * on any error other than an unreachable master.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {

	public static void main(final String[] args) {
		final String host = args[0];
		final int port = Integer.parseInt(args[1]);
		final int priority = Integer.parseInt(args[2]);

		List<Capability> capabilities = new ArrayList<Capability>();
		// Arguments from index 3 on are flags, matched ignoring case, and unknown ones are
		// skipped; for example, host 1099 5 -build -Test yields BUILD and FUNCTIONAL_TEST.
		for (int i = 3; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-build")) {
				capabilities.add(Capability.BUILD);
			} else if (args[i].equalsIgnoreCase("-test")) {
				capabilities.add(Capability.FUNCTIONAL_TEST);
			} else if (args[i].equalsIgnoreCase("-performance")) {
				capabilities.add(Capability.PERFORMANCE_TEST);
			}
		}

		main(host, port, priority, capabilities.toArray(new Capability[0]));
	}

	private static final long CONNECT_INTERVAL = 1000 * 60;

	public static void main(final String host, final int port, final int priority, final Capability[] capabilities) {
		boolean connect;
		boolean ok;

		try {
			do {
				Logger.getLogger("cerberus.slave").fine("trying to connect");

				try (RemoteSlaveImpl remote = new RemoteSlaveImpl(host, port, priority, new Slave(capabilities))) {
					Logger.getLogger("cerberus.slave").info("connected");
					connect = !remote.join();
				} catch (final ConnectException e) {
					Logger.getLogger("cerberus.slave")
							.fine("connection failed - master unreachable, retrying (" + e + ")");

					// An unreachable master leads to a 60 s wait and a new attempt, with no limit
					// on attempts.
					Thread.sleep(CONNECT_INTERVAL);

					connect = true;
				}
			} while (connect);

			ok = true;
		} catch (final Throwable e) {
			Logger.getLogger("cerberus.slave").log(Level.SEVERE, "internal error", e);

			ok = false;
		}

		System.exit(ok ? 0 : 1);
	}
}
