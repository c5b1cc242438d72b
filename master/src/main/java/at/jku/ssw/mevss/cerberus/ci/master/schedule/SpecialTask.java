/*
 * One-off task due at a fixed moment: the creation time plus a delay in milliseconds, taken once
 * in the constructor and never recomputed.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

public class SpecialTask extends Task {
	
	private final long time;

	public SpecialTask(final String name, final BuildEnvironment[] envs, final String[] actions, final boolean deploy) {
		// With no delay, the task is due as soon as it is created.
		this(name, envs, actions, 0, deploy);
	}
	
	public SpecialTask(final String name, final BuildEnvironment[] envs, final String[] actions, final long delay, final boolean deploy) {
		super(name, envs, actions, deploy);
		this.time = Clock.time() + delay;
	}
	
	@Override
	public long getTime() {
		return time;
	}

	@Override
	public Type getType() {
		return Type.SPECIAL;
	}
	
}
