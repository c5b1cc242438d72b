package at.jku.ssw;

/**
 * A special iterator for integer values. Usual usage of iterator:
 * <pre>
 * IntIterator it = something.iterator();
 * while (it.hasNext()) {
 * 	int value = it.next();
 *         // do something with the value
 *     }
 * }
 * </pre>
 * 
 */
public abstract class IntIterator {

	/**
	 * @return {@code true} if there is another element, {@code false} if there
	 * 		is no such element.
	 */
	public abstract boolean hasNext();

	/**
	 * @return the next element
	 */
	public abstract int next();

}
