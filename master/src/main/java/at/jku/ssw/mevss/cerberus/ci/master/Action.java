/*
 * Holds one build action: its numeric id, the capability it needs, a display name and the command
 * arguments. Equality compares all four fields, while hashing and ordering use only the id.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.util.Arrays;
import java.util.Objects;

public class Action implements Comparable<Action> {
	public final int id;
	public final Capability capability;
	public final String name;
	public final String[] command;

	public Action(int id, Capability capability, String name, String[] command) {
		this.id = id;
		this.capability = capability;
		this.name = name;
		this.command = command;
	}

	@Override
	public int hashCode() {
		// Hashing on the id alone fits equals, because equal actions always have equal ids.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || obj.getClass() != Action.class) return false;

		final Action that = (Action) obj;
		// The capability is compared by reference and the command arrays element by element.
		return this.id == that.id && this.capability == that.capability && Objects.equals(this.name, that.name) && Arrays.equals(this.command, that.command);
	}

	@Override
	public int compareTo(Action that) {
		// Sorts by ascending id; for example, ids 3 and 7 give -4, so 3 comes first.
		return this.id - that.id;
	}

	@Override
	public String toString() {
		return name;
	}
}
