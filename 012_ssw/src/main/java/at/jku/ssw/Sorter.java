/*
 * Declares sorting an object array by a comparator, returning the resulting array.
 */
package at.jku.ssw;

import java.util.Comparator;

public abstract class Sorter {
	public abstract Object[] sort(Object[] data, Comparator cmp);
}
