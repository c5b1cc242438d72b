package at.jku.ssw.sort;

import java.util.Comparator;

public abstract class Sorter {
	public enum SortingOrder {
		/**
		 * DECENDING is spelled this way, so callers must use exactly that name.
		 */
		ASCENDING, DECENDING;
	}

	/**
	 * sorts the given values and return them
	 * 
	 * @param order
	 *            - argument to determine if it is sorted ascending or
	 *            descending
	 * @param cmp
	 *            - null if the natural ordering of the keys should be used
	 */
	public abstract Object[] sort(Object[] values, Comparator cmp, SortingOrder order);
}
