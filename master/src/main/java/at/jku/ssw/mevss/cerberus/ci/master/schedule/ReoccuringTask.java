/*
 * Base for tasks that repeat. Its time stays -1 until reschedule asks the subclass for the next
 * occurrence, and it carries no build environments.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

public abstract class ReoccuringTask extends Task {
	
	private long nextTime = -1;
	
	public ReoccuringTask(final String name, final String[] actions, final boolean deploy) {
		super(name, null, actions, deploy);
	}

	@Override
	public long getTime() {
		return nextTime;
	}
	
	public void reschedule() {
		nextTime = computeNextTime();
	}
	
	protected abstract long computeNextTime();

}
