/*
 * Collects every logged process output line in memory, readable via toString.
 */
package at.jku.ssw.mevss.cerberus.ci.shared.process;

import java.io.IOException;

public class StoringProcessOutputListener implements ProcessOutputListener {
	private final StringBuffer string = new StringBuffer();

	@Override
	public synchronized void log(String line) throws IOException {
		// Every stored line, including the last, ends with a newline.
		string.append(line + "\n");
	}
	
	@Override
	public String toString() {
		return string.toString();
	}
	
}
