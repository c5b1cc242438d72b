/*
 * Sorts by delegating to Arrays.sort, using the elements' natural order.
 */
package at.jku.ssw;

import java.util.Arrays;

public class JavaSort extends Sorter {

	@Override
	public void sort(Comparable[] array) {

		Arrays.sort(array);
	}
}
