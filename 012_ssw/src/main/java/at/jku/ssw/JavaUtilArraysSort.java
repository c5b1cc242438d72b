/*
 * Sorts the given array in place with Arrays.sort and returns that same array.
 */
package at.jku.ssw;

import java.util.Arrays;
import java.util.Comparator;

public class JavaUtilArraysSort extends Sorter {
	@Override
	public Object[] sort(Object[] data, Comparator cmp) {
		Arrays.sort(data, cmp);
		return data;
	}
}
