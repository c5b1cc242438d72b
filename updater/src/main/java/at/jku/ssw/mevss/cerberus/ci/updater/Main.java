/*
 * Command-line entry: "checkout <dir> <url>" stores connection data, then falls through to an
 * update; "update <dir>" only updates; any IOException prints its trace and exits with status 1.
 */
package at.jku.ssw.mevss.cerberus.ci.updater;

import java.io.File;
import java.io.IOException;

public class Main {

	public static void main(String[] args) {
		try {
			final String command = args[0];
			final File location = new File(args[1]);
			final Updater updater = new Updater(location.toString(), location);

			switch (command) {
			case "checkout":
				String url = args[2];
				updater.checkout(url);
			case "update":
				break;
			default:
				throw new IOException("Illegal command: " + command);
			}

			updater.update();
		} catch (IOException e) {
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}

}
