/*
 * Abstract iterator over int values, queried by hasNext and fetched by next.
 */
package at.jku.ssw.pi;

public abstract class IntIterator {

	public abstract boolean hasNext();

	public abstract int next();

}
