/*
 * Parses a typed command line and turns it into a shutdown call on the slave, returning null when
 * a command ran and a message string otherwise.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SlaveTerminal {
	private final Logger LOGGER = Logger.getLogger("cerberus.slave.terminal");
	
	private final Slave slave;
	
	public SlaveTerminal(Slave slave) {
		this.slave = slave;
	}
	
	public String execute(String command) {
		try {
			// Splitting on single spaces leaves empty tokens where spaces repeat; the filter drops
			// them, so "  quit" still yields "quit".
			String[] tokens = Arrays.stream(command.split(" "))
					.filter(token -> token.length() > 0)
					.toArray(String[]::new);
			
			// A blank command leaves no tokens, so this throws and the catch below returns the
			// exception text.
			String cmd = tokens[0];
			switch (cmd) {
			case "quit":
				slave.close(0L);
				return null;
			
			case "force-quit":
				slave.close(-1L);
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
