/*
 * Sorts recursively by splitting the index range in halves, sorting each half, and merging them
 * through a temporary array that is copied back in place.
 */
package at.jku.ssw;

/**
 * Task: Implement a sorting algorithm
 */
public class MergeSort extends Sorter {

	@SuppressWarnings("unchecked")
	@Override
	public void sort(Comparable[] array) {
		
		sort0(array, 0, array.length - 1);
		
	}
	
	private static void sort0(Comparable[] a, int from, int to) {

		int n = to - from + 1;
		
		if (n <= 1) return;
		
		// For from 0 and to 4, the halves are 0..2 and 3..4.
		int middle = (from + to) / 2;
		
		sort0(a, from, middle);
		sort0(a, middle + 1, to);

		Comparable[] result = new Comparable[n];
		int p = 0, p1 = from, p2 = middle + 1;
		
		while (p1 <= middle || p2 <= to) {
			if (p2 > to) {
				result[p++] = a[p1++];
			}
			else if (p1 > middle) {
				result[p++] = a[p2++];
			}
			else if (a[p1].compareTo(a[p2]) <= 0) {
				result[p++] = a[p1++];
			}
			else {
				result[p++] = a[p2++];
			}
		}
		
		System.arraycopy(result, 0, a, from, result.length);
	}
}
