package at.jku.ssw;

/**
 * Provides interface for a priority queue ADT.
 * <p>
 * Note: Applying any operations other than 
 * {@link #poll()} and {@link #peek()} to the iterator, as well
 * as directly adding elements, results in undefined behavior.
 *
 */
public abstract class VertexPriorityQueue {
	
	public abstract void offer(Vertex value);
	
	public abstract Vertex poll();
	
	public abstract int size();
	
	public abstract Iterator iterator();
	
	public abstract void clear();
	
	public abstract Vertex peek();
	
	public abstract boolean remove(Vertex v);
	
	public abstract boolean contains(Vertex value);
	
	/**
	 * Call this after v's priority rose in place, e.g. a lowered distance, so it moves toward the
	 * root.
	 */
	public abstract void upHeap(Vertex v);

}
