/*
 * Declares a search for a key in an object array using a comparator, returning an int.
 */
package at.jku.ssw;

import java.util.Comparator;

public abstract class Searcher {
	public abstract int search(Object[] data, Object key, Comparator cmp);
}
