/*
 * Describes the platform a build targets: OS name, architecture and address length. Raw names are
 * normalised through static alias tables, so "amd64" and "x86_64" end up equal. Instances come
 * from plain strings or from a BuildID.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.util.HashMap;
import java.util.Map;

public class BuildEnvironment {
	/**
	 * No entries are added here, so OS names always pass through unchanged.
	 */
	private static final Map<String, String> OS = new HashMap<String, String>();
	private static final Map<String, String> ARCH = new HashMap<String, String>();

	static {
		ARCH.put("amd64", "x86_64");
	}

	public final String os;
	public final String arch;
	public final int length;

	public BuildEnvironment(String os, String arch, int length) {
		this.os = OS.containsKey(os) ? OS.get(os) : os;
		// Unknown architecture names are kept as given; only listed aliases are replaced.
		this.arch = ARCH.containsKey(arch) ? ARCH.get(arch) : arch;
		this.length = length;
	}

	public static BuildEnvironment fromBuildID(BuildID buildID) {
		return new BuildEnvironment(buildID.getOS(), buildID.getArchitecture(), buildID.getAddressLength());
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || !getClass().equals(other.getClass())) return false;
		final BuildEnvironment that = (BuildEnvironment) other;
		return this.os.equals(that.os) && this.arch.equals(that.arch) && this.length == that.length;
	}

	@Override
	public int hashCode() {
		// XORs the three parts; aliases are already normalised, so equal environments hash alike.
		return os.hashCode() ^ arch.hashCode() ^ length;
	}

	@Override
	public String toString() {
		return os + " " + arch + " " + length;
	}
}
