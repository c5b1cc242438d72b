/*
 * Task that runs once a week on a given weekday at a fixed local time of day.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import java.util.Calendar;

public class WeeklyTask extends ReoccuringTask implements TimeConstants {
	
	private final int dow;
	private final int h;
	private final int m;
	private final int s;
	
	public WeeklyTask(final String name, final String[] actions, final boolean deploy, final int dow, final int h, final int m, final int s) {
		super(name, actions, deploy);
		if (dow < Calendar.SUNDAY || dow > Calendar.SATURDAY) // computeNextTime would search for it forever
			throw new IllegalArgumentException("Illegal day of week in " + name + ": " + dow);
		this.dow = dow;
		this.h = h;
		this.m = m;
		this.s = s;
	}
	
	@Override
	public Type getType() {
		return Type.WEEKLY;
	}

	@Override
	protected long computeNextTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, s);
		
		while (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ||
				calendar.get(Calendar.DAY_OF_WEEK) != dow)
		{
			calendar.add(Calendar.DAY_OF_WEEK, 1);
		}
		
		return calendar.getTimeInMillis();
	}
}
