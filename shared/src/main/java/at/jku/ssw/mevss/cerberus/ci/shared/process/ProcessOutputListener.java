package at.jku.ssw.mevss.cerberus.ci.shared.process;

import java.io.IOException;

/**
 * Interface for listening to process output.
 *
 */
@FunctionalInterface
public interface ProcessOutputListener {
	/**
	 * Called for every line the process produces.
	 * 
	 * @param line the line
	 * @throws IOException if an error occours
	 */
	void log(String line) throws IOException;
}
