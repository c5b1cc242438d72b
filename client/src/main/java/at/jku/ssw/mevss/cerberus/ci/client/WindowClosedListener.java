package at.jku.ssw.mevss.cerberus.ci.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Lets a thread wait until the window it listens to has been closed.
 */
public class WindowClosedListener extends WindowAdapter {

	private boolean closed = false;

	@Override
	public synchronized void windowClosed(WindowEvent e) {
		closed = true;
		notifyAll();
	}

	public synchronized void waitForClosed() throws InterruptedException {
		// The loop guards against spurious wakeups, and a window closed before this call returns
		// at once.
		while (!closed)
			wait();
	}
}
