/*
 * Abstract contract for a priority queue of Object elements, traversed with the project's own
 * Iterator type.
 */
package at.jku.ssw.queue;

import at.jku.ssw.Iterator;

public abstract class PriorityQueue {

	public abstract void push(Object element);

	public abstract Object take();

	public abstract Object peek();

	public abstract boolean contains(Object element);

	public abstract boolean remove(Object element);

	public abstract int size();

	public abstract Iterator iterator();

}
