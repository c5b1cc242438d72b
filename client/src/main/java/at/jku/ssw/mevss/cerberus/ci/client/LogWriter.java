/*
 * Adapts a Writer into a log listener that writes each received line followed by "\n" through a
 * buffer, so output reaches the target only when the buffer fills or on close.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class LogWriter implements RemoteProjectAccess.LogListener, AutoCloseable {

	private final BufferedWriter out;

	public LogWriter(Writer out) {
		this.out = new BufferedWriter(out);
	}

	@Override
	public void log(String line) {
		try {
			out.write(line);
			out.write("\n");
		} catch (IOException e) {
			// Wrapped as unchecked because the listener method declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() throws Exception {
		out.close();
	}
}
