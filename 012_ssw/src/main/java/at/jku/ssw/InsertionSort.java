/*
 * Sorts in place by inserting each element into the sorted prefix before it.
 */
package at.jku.ssw;

import java.util.Comparator;

public class InsertionSort extends Sorter {
	@Override
	public Object[] sort(Object[] data, Comparator cmp) {
		for (int sorted = 1; sorted < data.length; sorted++) {
			Object val = data[sorted];
			for (int insertPos = 0; insertPos < sorted; insertPos++) {
				if (cmp.compare(val, data[insertPos]) < 0) {
					// Shifts the prefix from insertPos one slot right; e.g. [1,3,2] with val 2
					// moves 3 to index 2, then writes 2 at index 1.
					System.arraycopy(data, insertPos, data, insertPos + 1, sorted - insertPos);
					data[insertPos] = val;
					break;
				}
			}
		}
		return data;
	}
}
