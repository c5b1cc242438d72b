/*
 * Minimal iteration contract over char values, used by the collection types.
 */
package at.jku.ssw;

public abstract class Iterator {

	public abstract boolean hasNext();

	public abstract char next();
}
