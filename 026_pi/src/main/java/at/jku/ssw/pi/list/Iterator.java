/*
 * Abstract cursor for stepping through list elements with hasNext and next.
 */
package at.jku.ssw.pi.list;

public abstract class Iterator {
	public abstract boolean hasNext();
	public abstract Object next();
}
