/*
 * Task configured with a day of month, a day of week and a time of day. Its next time is found by
 * stepping a local calendar forward one day at a time.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import java.util.Calendar;

public class MonthlyTask extends ReoccuringTask implements TimeConstants {
	
	private final int dom;
	private final int dow;
	private final int h;
	private final int m;
	private final int s;
	
	public MonthlyTask(final String name, final String[] actions, final boolean deploy, final int dom, final int dow, final int h, final int m, final int s) {
		super(name, actions, deploy);
		if (dom < 1 || dom > 31 || dow < Calendar.SUNDAY || dow > Calendar.SATURDAY) // computeNextTime would search for it forever
			throw new IllegalArgumentException("Illegal day of month or week in " + name + ": " + dom + " " + dow);
		this.dom = dom;
		this.dow = dow;
		this.h = h;
		this.m = m;
		this.s = s;
	}
	
	@Override
	public Type getType() {
		return Type.MONTHLY;
	}

	@Override
	protected long computeNextTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, s);
		
		while (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ||
				calendar.get(Calendar.DAY_OF_MONTH) != dom)
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		while (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ||
				calendar.get(Calendar.DAY_OF_WEEK) != dow)
		{
			calendar.add(Calendar.DAY_OF_WEEK, 1);
		}
		
		return calendar.getTimeInMillis();
	}
	
}
