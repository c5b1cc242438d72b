/*
 * Abstract list addressed by integer position, with insertion, removal, lookup of an element's
 * first or last index, size and an Iterator over the contents.
 */
package at.jku.ssw.list;

import at.jku.ssw.Iterator;

public abstract class List {

	public abstract void insert(int index, Object o);
	public abstract void insertLast(Object o);
	public abstract Object get(int index);
	public abstract Object remove(int index);
	public abstract Object removeLast();
	public abstract int indexOf(Object o);
	public abstract int lastIndexOf(Object o);
	public abstract int size();
	public abstract Iterator iterator();
	
}
