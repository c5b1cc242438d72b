/*
 * Millisecond durations built from SECOND; MONTH is a flat 28 days and YEAR twelve of those, 336
 * days.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

public interface TimeConstants {

	final long SECOND = 1000L;
	final long MINUTE = SECOND*60L;
	final long HOUR   = MINUTE*60L;
	final long DAY    = HOUR*24L;
	final long WEEK   = DAY*7L;
	final long MONTH  = DAY*28L;
	final long YEAR   = MONTH*12L;
}
