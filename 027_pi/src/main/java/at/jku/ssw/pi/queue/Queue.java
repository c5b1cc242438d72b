/*
 * Abstract queue contract; subclasses supply the storage and order behind every operation.
 */
package at.jku.ssw.pi.queue;

import at.jku.ssw.pi.list.Iterator;

public abstract class Queue {

	public abstract void put(Object value);

	public abstract Object take();

	public abstract Object peek();

	public abstract int size();

	public abstract Iterator iterator();

}
