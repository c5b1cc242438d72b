// Stand-in for at.jku.ssw.mevss.indicator.Application (desktop-indicator library, no registry serves it).
package at.jku.ssw.mevss.indicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A program that can be started with arguments, given by its command line.
 */
public class Application {
	private final String[] command;

	Application(String[] command) {
		this.command = command;
	}

	/**
	 * Starts the program with the given arguments appended to its command line.
	 */
	public void start(String[] args) {
		List<String> line = new ArrayList<>(Arrays.asList(command));
		line.addAll(Arrays.asList(args));
		try {
			new ProcessBuilder(line).inheritIO().start();
		} catch (IOException e) {
			Logger.getLogger("indicator").log(Level.WARNING, "cannot start " + line, e);
		}
	}
}
