/*
 * Checks that DailyTask, WeeklyTask and MonthlyTask reschedule to a future time on their
 * configured hour, weekday or first weekday of the month. It also checks that Scheduler refuses
 * out-of-range days with IllegalArgumentException rather than searching forever. A third test
 * checks that Scheduler hands out a queued SpecialTask before the reoccurring tasks, which follow
 * in time order. The next helper calls reschedule and asserts that the new time lies between now
 * and now plus the given window.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

public class ScheduleTest {
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static Calendar next(ReoccuringTask task, long within) {
		long now = System.currentTimeMillis();
		task.reschedule();
		// The window is one day for daily, 7 for weekly and 38 for monthly tasks.
		assertTrue(task + " is not ahead", task.getTime() >= now && task.getTime() <= now + within);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(task.getTime());
		return calendar;
	}

	@Test
	public void nextTimesFallOnTheirHourDayOfWeekAndMonth() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// For example, at 14:xx h is 13, already passed and so due tomorrow, and then 15, still
		// due today.
		for (int h : new int[] { (hour + 23) % 24, (hour + 1) % 24 }) { // passed today, still to come
			Calendar daily = next(new DailyTask("daily", new String[0], false, h, 30, 0), DAY);
			assertEquals(h, daily.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, daily.get(Calendar.MINUTE));
		}
		// Calendar numbers Sunday through Saturday as 1 to 7.
		for (int dow = Calendar.SUNDAY; dow <= Calendar.SATURDAY; dow++) {
			Calendar weekly = next(new WeeklyTask("weekly", new String[0], false, dow, 2, 0, 0), 7 * DAY);
			assertEquals(dow, weekly.get(Calendar.DAY_OF_WEEK));
			assertEquals(2, weekly.get(Calendar.HOUR_OF_DAY));
		}
		// the first Monday from the 1st on
		Calendar monthly = next(new MonthlyTask("monthly", new String[0], false, 1, Calendar.MONDAY, 3, 0, 0), 38 * DAY);
		assertEquals(Calendar.MONDAY, monthly.get(Calendar.DAY_OF_WEEK));
		// A day of month of 7 or less means the first Monday of its month.
		assertTrue(monthly.get(Calendar.DAY_OF_MONTH) <= 7);
	}

	@Test(timeout = 10000)
	public void aDayOutsideTheMonthOrWeekIsRefusedNotSearchedForever() {
		// Weekday 0, day of month 32 and weekday 8 are all out of range; the 10-second timeout
		// catches an endless search.
		for (Runnable schedule : new Runnable[] {
				() -> new Scheduler(new ReoccuringTask[] { new MonthlyTask("monthly", new String[0], false, 1, 0, 3, 0, 0) }),
				() -> new Scheduler(new ReoccuringTask[] { new MonthlyTask("monthly", new String[0], false, 32, Calendar.MONDAY, 3, 0, 0) }),
				() -> new Scheduler(new ReoccuringTask[] { new WeeklyTask("weekly", new String[0], false, 8, 2, 0, 0) }) }) {
			try {
				schedule.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void schedulerHandsOutTheEarliestTaskFirst() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours wrap modulo 24, so at 23:xx sooner falls at 0:00 and later at 1:00, both tomorrow,
		// and the order still holds.
		ReoccuringTask later = new DailyTask("later", new String[0], false, (hour + 2) % 24, 0, 0);
		ReoccuringTask sooner = new DailyTask("sooner", new String[0], false, (hour + 1) % 24, 0, 0);
		Scheduler scheduler = new Scheduler(new ReoccuringTask[] { later, sooner });
		SpecialTask now = new SpecialTask("manual", null, new String[0], false);
		scheduler.put(now);
		assertTrue(scheduler.containsSpecialTask());
		// The special task comes first, ahead of both daily tasks.
		assertSame(now, scheduler.next());
		assertSame(sooner, scheduler.next());
		assertSame(later, scheduler.next());
	}
}
