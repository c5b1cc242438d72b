package at.jku.ssw.pi.graph;

import at.jku.ssw.pi.list.Iterator;

/**
 * Priority queue of vertices whose order is set by a vertex comparator.
 */
public abstract class VertexPriorityQueue {
	public abstract void offer(Vertex value);
	public abstract boolean contains(Vertex value);
	public abstract Vertex poll();
	public abstract int size();
	public abstract Iterator iterator();
	public abstract void clear();
	public abstract Vertex peek();
	/**
	 * Moves the given vertex towards the root; only valid after its priority has increased.
	 * */
	public abstract void upHeap(Vertex v);	
	/**
	 * Returns whether the vertex was found and removed.
	 */
	public abstract boolean remove(Vertex v);
}
