/*
 * Graph vertex named by one char; marked, dad, minWeight and distance are mutable and are read by
 * the comparators and by the queue's printout.
 */
package at.jku.ssw.pi.graph;

public class Vertex {
	public final char value;
	public final boolean isRoot;
	public boolean marked;
	public Vertex dad;
	public int minWeight = 0;
	public int distance = 0;
	
	public Vertex(char value) {
		this(value, false);
	}
	
	public Vertex(char value, boolean isRoot) {
		this.value = value;
		this.isRoot = isRoot;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
