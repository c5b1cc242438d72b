/*
 * Abstract object stack offering push, pop, peek, swap, size and a list-package Iterator.
 */
package at.jku.ssw.pi.stack;

import at.jku.ssw.pi.list.Iterator;

public abstract class Stack {

	public abstract void push(Object o);

	public abstract Object pop();

	public abstract Object peek();
	
	public abstract void swap();

	public abstract int size();

	public abstract Iterator iterator();
}
