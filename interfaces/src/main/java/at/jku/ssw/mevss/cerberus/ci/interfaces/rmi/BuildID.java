/*
 * Serializable key for a build, made of a numeric id plus OS, architecture and address length; an
 * id of 0 marks a bare environment that names no specific build. Equality, hashing and ordering
 * all use the four fields, and ordering compares id first, then OS, architecture and address
 * length.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.io.Serializable;

public class BuildID implements Serializable, Comparable<BuildID> {
	
	private static final long serialVersionUID = 8296518313174204552L;
	
	
	private final long __id;
	private final String __os;
	private final String __architecture;
	private final int __addressLength;
	
	
	/**
	 * Creates an environment-only key with id 0.
	 */
	public BuildID(String os, String architecture, int addressLength) {
		this(0, os, architecture, addressLength);
	}
	
	public BuildID(long id, String os, String architecture, int addressLength) {
		this.__id = id;
		this.__os = os;
		this.__architecture = architecture;
		this.__addressLength = addressLength;
	}
	
	
	public long getID() { return this.__id; }
	public String getOS() { return this.__os; }
	public String getArchitecture() { return this.__architecture; }
	public int getAddressLength() { return this.__addressLength; }
	
	
	@Override
	public int hashCode() {
		return Long.hashCode(this.__id) ^ this.__os.hashCode() ^ this.__architecture.hashCode() ^ this.__addressLength;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null || !this.getClass().equals(obj.getClass()))
			return false;
		
		BuildID other = (BuildID)obj;
		return this.__id == other.__id && this.__os.equals(other.__os) && this.__architecture.equals(other.__architecture) && this.__addressLength == other.__addressLength;
	}
	
	@Override
	public int compareTo(BuildID other) {
		// Signum keeps just the sign of the long difference before the int cast, so ids 5 and 3
		// give 1.
		int diff = (int)Math.signum(this.__id - other.__id);
		if (diff != 0)
			return diff;
		
		diff = this.__os.compareTo(other.__os);
		if (diff != 0)
			return diff;
		
		diff = this.__architecture.compareTo(other.__architecture);
		if (diff != 0)
			return diff;
		
		diff = this.__addressLength - other.__addressLength;
		return diff;
	}
	
	@Override
	public String toString() {
		// The id is appended only when non-zero, so os linux, architecture x86, length 64 and id 7
		// give linux_x86_64_7; toIdSortedString puts the id in front instead, so such strings
		// group by id.
		return this.__os + "_" + this.__architecture + "_" + this.__addressLength + (this.__id != 0 ? "_" + this.__id : "");
	}
	
	public String toIdSortedString() {
		return (this.__id != 0 ? this.__id + "_" : "") + this.__os + "_" + this.__architecture + "_" + this.__addressLength;
	}
	
	
	/**
	 * Drops the id, returning this unchanged when the id is already 0.
	 */
	public BuildID toEnv() { return (this.__id == 0 ? this : new BuildID(this.__os, this.__architecture, this.__addressLength)); }
	
}
