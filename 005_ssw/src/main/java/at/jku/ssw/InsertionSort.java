/*
 * Sorts in place by inserting each element before the first larger one in the sorted prefix,
 * shifting the rest right.
 */
package at.jku.ssw;

/**
 * Task: Implement a sorting algorithm
 */
public class InsertionSort extends Sorter {

	@SuppressWarnings("unchecked")
	@Override
	public void sort(Comparable[] array) {

		for (int i = 1; i < array.length; i++) {
			Comparable current = array[i];
			for (int j = 0; j < i; j++) {
				if (current.compareTo(array[j]) < 0) {
					System.arraycopy(array, j, array, j + 1, i - j);
					array[j] = current;
					break;
				}
			}
		}

	}

}
