/*
 * Single source of the current wall-clock time in epoch milliseconds; the class cannot be
 * instantiated.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

public class Clock {

	public static long time() {
		return System.currentTimeMillis();
	}
	
	private Clock() {
		throw new Error();
	}
}
