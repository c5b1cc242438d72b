/*
 * Measures elapsed wall-clock milliseconds between start and stop, shifting the start forward to
 * exclude paused spans.
 */
package at.jku.ssw;

/**
 * Class for saving and pausing times in milliseconds
 * 
 */
public class Timer {
	private long start = 0;
	private long end = 0;
	private long pauseStart = 0;

	private Timer() {
	}

	public static Timer start() {
		Timer t = new Timer();
		t.start = System.currentTimeMillis();
		return t;
	}

	public void pause() {
		pauseStart = System.currentTimeMillis();
	}

	public void continu() {
		long pauseEnd = System.currentTimeMillis();

		// E.g. start 1000, pause at 1200 and continue at 1500 give start 1300; stopping at 2000
		// yields 700.
		start = start + (pauseEnd - pauseStart);
	}

	public void stop() {
		end = System.currentTimeMillis();
	}

	public long getTime() {
		return end - start;
	}
}
