/*
 * Starts the CI master from the command line: port, data directory, mail host, address file, then
 * any number of project config files. The remote interface uses the given port and the file
 * transfer server uses port+1. Both are closed in reverse order once the master stops, and the
 * process exits with 0, or 1 on any error.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main Entry Point.
 */
public class Main {
	public static void main(String[] args) {
		final int port = Integer.parseInt(args[0]);
		final File data = new File(args[1]);
		final String mailHost = args[2];
		final File addresses = new File(args[3]);
		// Every argument from the fifth on is a project file; with only four arguments the array
		// is empty.
		final File[] projects = Arrays.stream(args, 4, args.length).map(name -> new File(name)).toArray(File[]::new);
		main(port, data, mailHost, addresses, projects);
	}

	public static void main(int port, File data, String mailHost, File addresses, File... projects) {
		boolean ok;
		try {
			try (Master master = new Master(port + 1, data, mailHost, addresses, projects)) {
				try (RemoteMasterImpl remoteMaster = new RemoteMasterImpl(master, port)) {
					master.start();
					// Blocks until the master is closed, for example by a terminal quit command.
					master.join();
				}
			}
			ok = true;
		} catch (Throwable t) {
			Logger.getLogger("cerberus.master").log(Level.SEVERE, "internal error", t);
			ok = false;
		}
		System.exit(ok ? 0 : 1);
	}
}
