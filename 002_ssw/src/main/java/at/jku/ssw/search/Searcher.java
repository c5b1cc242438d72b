package at.jku.ssw.search;

import java.util.Comparator;

/**
 * A null cmp means the keys' natural ordering applies.
 */
public abstract class Searcher {
	/**
	 * Searches the value in the given array
	 * 
	 * @param cmp
	 *            - null if the natural ordering of the keys should be used
	 */
	public abstract int search(Object[] values, Object searchKey, Comparator cmp);
}
