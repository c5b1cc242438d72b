/*
 * Enumerates three capabilities, each carrying two flags: whether a reservation is needed and
 * whether work for it runs asynchronously.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.data;

import java.io.Serializable;

public enum Capability implements Serializable {
	
	BUILD(false, false),
	
	FUNCTIONAL_TEST(false, false),
	
	PERFORMANCE_TEST(true, true),
	
	;
	
	public static Capability get(final int id) {
		// Maps an ordinal to its constant, so ids outside 0 to 2 throw an index exception.
		return Capability.values()[id];
	}
	
	private boolean isExclusive;
	private boolean isAsync;
	
	private Capability(final boolean isExclusive, final boolean doAsync) {
		this.isExclusive = isExclusive;
		this.isAsync = doAsync;
	}
	
	public boolean isReservationNeeded() {
		return this.isExclusive;
	}
	
	public boolean isAsync() {
		return isAsync;
	}
	
}
