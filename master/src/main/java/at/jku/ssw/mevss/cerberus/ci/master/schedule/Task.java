/*
 * Base for everything the scheduler runs: a name, optional build environments, a list of actions
 * and a deploy flag. Subclasses supply a type and a time, and tasks are ordered by time and then
 * by type.
 */
package at.jku.ssw.mevss.cerberus.ci.master.schedule;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

import java.util.Date;

public abstract class Task implements Comparable<Task> {
	
	/**
	 * Declaration order matters because compareTo uses the ordinal. On equal times SPECIAL sorts
	 * first, then MONTHLY, WEEKLY and DAILY.
	 */
	public enum Type {
		SPECIAL(false),
		MONTHLY(true),
		WEEKLY(true),
		DAILY(true);
		
		public final boolean isReoccuring;
		
		private Type(boolean isReoccouring) {
			this.isReoccuring = isReoccouring;
		}
	}
	
	private final String name;
	private final BuildEnvironment[] envs;
	private final String[] actions; 
	private final boolean deploy;
	
	public Task(final String name, final BuildEnvironment[] envs, final String[] actions, final boolean deploy) {
		this.name = name;
		this.envs = envs;
		this.actions = actions;
		this.deploy = deploy;
	}
	
	public abstract Type getType();
	
	public String getName() {
		return name;
	}
	
	public abstract long getTime();
	
	public BuildEnvironment[] getEnvs() {
		return envs;
	}
	
	public String[] getActions() {
		return actions;
	}
	
	public boolean includesDeploy() {
		return deploy;
	}
	
	@Override
	public int compareTo(final Task that) {
		// signum keeps the result to -1, 0 or 1, whereas casting the raw long difference to int
		// could flip its sign for large gaps.
		final int diff = (int)Math.signum(getTime() - that.getTime());
		if (diff != 0)
			return diff;
		else
			return getType().ordinal() - that.getType().ordinal(); 
	}
	
	@Override
	public String toString() {
		return name + " @ " + new Date(getTime()).toString();
	}
}
