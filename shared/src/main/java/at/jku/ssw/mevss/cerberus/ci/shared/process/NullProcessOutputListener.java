/*
 * Listener that discards every line of process output it receives.
 */
package at.jku.ssw.mevss.cerberus.ci.shared.process;

import java.io.IOException;

public class NullProcessOutputListener implements ProcessOutputListener {
	@Override
	public void log(String line) throws IOException {
	}
}
