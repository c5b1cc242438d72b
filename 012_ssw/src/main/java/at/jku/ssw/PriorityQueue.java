/*
 * Declares the operations of a priority queue over objects: adding, taking or inspecting the head,
 * membership, removal, clearing and iteration.
 */
package at.jku.ssw;

public abstract class PriorityQueue {
	public abstract void offer(Object value);

	public abstract Object poll();

	public abstract int size();

	public abstract Iterator iterator();

	public abstract void clear();

	public abstract Object peek();

	public abstract boolean remove(Object value);

	public abstract boolean contains(Object value);
}
