/*
 * Sorts in place by moving the smallest remaining element to the front of the unsorted part on
 * each pass.
 */
package at.jku.ssw;

import java.util.Comparator;

public class SelectionSort extends Sorter {
	@Override
	public Object[] sort(Object[] data, Comparator cmp) {
		// Stops before the last slot, which already holds the largest element once all others are
		// placed.
		for (int sorted = 0; sorted < data.length - 1; sorted++) {
			int min = sorted;
			Object val = data[min];
			for (int i = sorted + 1; i < data.length; i++) {
				// A strict comparison keeps the first of several equal minima.
				if (cmp.compare(data[i], val) < 0) {
					min = i;
					val = data[min];
				}
			}
			if (sorted != min)
				swap(data, sorted, min);
		}
		return data;
	}

	private static void swap(Object[] data, int index1, int index2) {
		Object dummy = data[index1];
		data[index1] = data[index2];
		data[index2] = dummy;
	}
}
