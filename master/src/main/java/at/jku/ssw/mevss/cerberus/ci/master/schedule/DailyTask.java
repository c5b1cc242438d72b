/*
 * Task that runs every day at a fixed hour, minute and second of local time.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import java.util.Calendar;

public class DailyTask extends ReoccuringTask implements TimeConstants {

	private final int h;
	private final int m;
	private final int s;
	
	public DailyTask(final String name, final String[] actions, final boolean deploy, final int h, final int m, final int s) {
		super(name, actions, deploy);
		this.h = h;
		this.m = m;
		this.s = s;
	}

	@Override
	public Type getType() {
		return Type.DAILY;
	}

	@Override
	protected long computeNextTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, s);
		
		if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
			calendar.add(Calendar.DAY_OF_WEEK, 1);
		}
		
		return calendar.getTimeInMillis();
	}

}
