package at.jku.ssw;

/**
 * Abstract class which adopts the iterator pattern.
 */
public abstract class Iterator {

	 /**
	 * Check if there are more elements to be iterated over.
	 *
	 * @return true, if next element exists, false otherwise
	 */
	public abstract boolean hasNext();

	 /**
	 * Return the next element in the iterator. If an element
	 * exists, the next element in the iterator shall be returned,
	 * otherwise a NoSuchElementException should be thrown.
	 *
	 * @return the next element in the iterator
	 */
	public abstract Object next();

}
