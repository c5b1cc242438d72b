package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Command terminal that can be used to inspect/modify the master state.
 */
public class MasterTerminal {
	private final Logger LOGGER = Logger.getLogger("cerberus.master.terminal");
	private final Master master;

	public MasterTerminal(Master master) {
		this.master = master;
	}

	/**
	 * Executes the given command.
	 *
	 * @param command
	 * 		the command to execute
	 *
	 * @return the output of the command
	 */
	public String execute(String command) {
		// Never throws. Any failure, including an unknown project or a missing argument, comes
		// back as the exception text. quit and delete-build return null.
		try {
			// separate tokens
			String[] tokens = Arrays.stream(command.split(" ")).filter(t -> t.length() > 0).toArray(String[]::new);
			// first token is the command, the rest are its arguments
			String cmd = tokens[0];
			String[] args = ArraysUtil.subarray(tokens, 1, tokens.length, String[]::new);
			// execute command
			switch (cmd) {
				case "quit":
					// Lets running projects reach idle in parallel, then closes with timeout 0,
					// which waits for every project worker.
					Arrays.stream(master.getProjects()).parallel()
					      .filter(Project::isRunning)
					      .forEach(p -> {
						      try {
							      p.waitForIdle();
						      } catch (InterruptedException ie) {
							      Thread.currentThread().interrupt();
						      }
					      });
					master.close(0);
					return null;
				case "dump-slaves":
					return master.getSlaveStore().toString();
				case "dump-schedule":
					return master.getProject(args[0]).getScheduler().toString();
				case "dump-storage":
					return master.getProject(args[0]).getStorage().toString();
				case "delete-build":
					// args[1] is the build id as a decimal long.
					master.getProject(args[0]).getStorage().delete(Long.parseLong(args[1]));
					return null;

				default:
					LOGGER.log(Level.WARNING, "unknown command: " + cmd);
					return "unknown command: " + cmd;
			}
		} catch (Throwable e) {
			LOGGER.log(Level.SEVERE, "unexpected error", e);
			return e.toString();
		}
	}
}
