/*
 * Turns a remote progress listener into a local ProcessOutputListener. Each line is queued and
 * forwarded on a dedicated worker thread, so whoever calls log is not held up by remote calls.
 * close enqueues a sentinel and waits for the worker to drain the queue. A RemoteException stops
 * the worker, and after that log throws IOException.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProgressListener;
import at.jku.ssw.mevss.cerberus.ci.shared.ManagedCall;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessOutputListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.RemoteException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteProgressListenerAdapter implements ProcessOutputListener, AutoCloseable {
	private final RemoteProgressListener adaptee;
	private final LinkedBlockingQueue<String> messages;
	private final Thread worker;
	/**
	 * Built with new String so the identity check in run matches only this object, never a logged
	 * line whose text is close.
	 */
	private static final String CLOSE = new String("close");

	public RemoteProgressListenerAdapter(final RemoteProgressListener adaptee) {
		this.adaptee = adaptee;

		this.messages = new LinkedBlockingQueue<>();

		this.worker = new Thread(this::run, "RemoteProgressListenerAdapter Worker");
		this.worker.start();
	}

	@Override
	public void log(final String line) throws IOException {
		try {
			// Once the worker has ended nothing would drain the queue, so the line is refused
			// instead.
			if (!this.worker.isAlive()) {
				throw new IOException("Worker thread terminated, message will not be consumed!");
			}

			this.messages.put(line);
		} catch (final InterruptedException e) {
			assert false : "here be dragons";

			throw new InterruptedIOException();
		}
	}

	@Override
	public void close() throws Exception {
		this.messages.put(CLOSE); // the worker sends the lines queued before, then ends

		this.worker.join();
	}

	private void run() {
		assert Thread.currentThread() == this.worker;

		final Logger logger = Logger.getLogger("cerberus.progress");

		while (!this.worker.isInterrupted()) {
			try {
				final String line = this.messages.take();
				if (line == CLOSE) break;

				ManagedCall.invokeAndRetry(InterruptedException.class, () -> this.adaptee.log(line), 1000 * 60, 2);
			} catch (final InterruptedException e) {
				this.worker.interrupt();
			} catch (RemoteException e) {
				logger.log(Level.SEVERE, "error occoured sending log messages", e);

				this.worker.interrupt();
			}
		}
	}
}
