/*
 * Keeps all pending tasks in one list sorted by Task ordering, earliest time first, and hands them
 * out from the front. Every access to the list holds the same lock, so put, next, reschedule and
 * the queries can be called from different threads. Building from configuration creates one
 * recurring task per schedule entry and computes each first time before sorting.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigSchedule;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Scheduler {

	private final Object lock = new Object();
	
	private final List<Task> queue = new LinkedList<>();
	
	public Scheduler(final ReoccuringTask[] tasks) {
		queue.addAll(Arrays.asList(tasks));
		reschedule();
	}
	
	public Scheduler(final ConfigSchedule[] schedules) {
		this(createTasks(schedules));
	}
	
	private static ReoccuringTask[] createTasks(final ConfigSchedule[] schedules) {
		return Arrays.stream(schedules)
				.map(s -> createTask(s))
				.toArray(l -> new ReoccuringTask[l]);
	}
	
	/**
	 * Maps the configured type string to a task class, with seconds fixed at 0. The task
	 * constructors reject out-of-range days, and any other type string is rejected here.
	 */
	private static ReoccuringTask createTask(final ConfigSchedule schedule) {
		switch (schedule.type) {
		case "daily":
			return new DailyTask(
					schedule.name, schedule.getActions(), schedule.deploy, 
					schedule.hours, schedule.minutes, 0);
		case "weekly":
			return new WeeklyTask(
					schedule.name, schedule.getActions(), schedule.deploy,
					schedule.day_of_week, 
					schedule.hours, schedule.minutes, 0);
		case "monthly":
			return new MonthlyTask(
					schedule.name, schedule.getActions(), schedule.deploy,
					schedule.day_of_month, schedule.day_of_week, 
					schedule.hours, schedule.minutes, 0);
		default:
			throw new IllegalArgumentException("Illegal schedule type: " + schedule.type);
		}
	}
	
	public boolean containsSpecialTask() {
		synchronized (lock) {
			return queue.stream().anyMatch(t -> t.getType() == Task.Type.SPECIAL);
		}
	}
	
	/**
	 * Removes and returns the earliest task, or null when the queue is empty; this method does not
	 * put the task back.
	 */
	public Task next() {
		synchronized (lock) {
			if (queue.size() > 0)
				return queue.remove(0);
			else
				return null;
		}
	}
	
	public void put(final Task task) {
		synchronized (lock) {
			queue.add(task);
			// Re-sorting after each add keeps the earliest task at the head of the queue.
			Collections.sort(queue);
		}
	}
	
	public void reschedule() {
		synchronized (lock) {
			// Only recurring tasks get a new time, while special tasks keep their fixed one, and
			// the sort then restores the order.
			queue.stream().filter(t -> t.getType().isReoccuring).map(t -> (ReoccuringTask)t).forEach(t -> t.reschedule());
			Collections.sort(queue);
		}
	}
	
	@Override
	public String toString() {
		synchronized (lock) {
			final StringBuilder string = new StringBuilder();
			for (final Task task : queue)
				string.append(new Date(task.getTime()) + " " + task.getName() + "\n");
			return string.toString();
		}
	}

}
