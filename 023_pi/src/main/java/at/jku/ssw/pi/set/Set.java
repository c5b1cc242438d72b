/*
 * Abstract set of int values with add, contains, remove, size, an IntIterator, and operations that
 * combine it with another Set.
 */
package at.jku.ssw.pi.set;

import at.jku.ssw.pi.IntIterator;

public abstract class Set {

	public abstract void add(int v);

	public abstract boolean contains(int v);

	public abstract boolean remove(int v);

	public abstract int size();

	public abstract IntIterator iterator();

	public abstract Set union(Set other);

	public abstract Set intersect(Set other);

	public abstract Set subtract(Set other);

	public abstract Set diff(Set other);
}
