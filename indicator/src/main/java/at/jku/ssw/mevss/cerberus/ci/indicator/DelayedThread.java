package at.jku.ssw.mevss.cerberus.ci.indicator;

/**
 * A thread running a Runnable after a given delay.
 */
public class DelayedThread extends Thread {
	/** The delay. */
	private final long delay;
	
	/**
	 * Creates a new instance with the given delay, and 
	 * runnable and name as provided.
	 */
	public DelayedThread(long delay, Runnable runnable, String name) {
		super(runnable, name);
		this.delay = delay;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay);
			// Runs the Runnable given to the constructor.
			super.run();
		} catch (InterruptedException e) {
			// Interrupted while waiting: the runnable is skipped, and the interrupt flag, which
			// sleep clears, is set again.
			interrupt();
		}
	}
	
	/**
	 * Runs the given Runnable in a new DelayedThread with the given delay.
	 */
	public static void runLater(long delay, Runnable runnable) {
		new DelayedThread(
			delay, 
			runnable, 
			DelayedThread.class.getName()+".runLater()").start();
	}
}
