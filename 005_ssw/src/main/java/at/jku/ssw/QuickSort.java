package at.jku.ssw;

/**
 * Task: Implement a sorting algorithm
 */
public class QuickSort extends Sorter {

	private Comparable[] userArray;
	private static final boolean DEBUGGING = false;

	@Override
	public void sort(Comparable[] array) {

		// The array is kept in a field shared with partition, so one instance must not sort two
		// arrays at once.
		userArray = array;

		// Don't try to sort an empty array
		if (userArray.length > 0) {

			// Sorted input returns early. With the first element as pivot, it would otherwise
			// cause the deepest recursion.
			if (isAlreadySorted()) {
				return;
			}

			quicksort(0, userArray.length - 1);

			if (!isAlreadySorted() && DEBUGGING) {
				System.err.println("Array sorting failed!!!");
			}
		}
	}

	private void quicksort(int low, int high) {

		if (low < high) {
			// Find the crossover point
			int split = partition(low, high);
			// Calling quicksort(low, high) again would not shrink the range, so the split moves
			// down one.
			if (split == high) {
				split--;
			}
			// Sort the lower half
			quicksort(low, split);
			// Sort the upper half
			quicksort(split + 1, high);
		}
	}

	/**
	 * The first element of the range is the pivot. The index returned is where the two scans meet.
	 */
	private int partition(int i, int j) {

		// Determine partition element
		Comparable partitionElement = userArray[i];

		// Continue until index pointers cross
		while (true) {

			// Scan from the high end of the array for an element smaller
			// than the partition element
			while (userArray[j].compareTo(partitionElement) >= 0 && i < j) {
				// The i < j guard stops the scan at i and keeps j in bounds.
				j--;
			}

			// Scan from the low end of the array for an element larger
			// than the partition element
			while (userArray[i].compareTo(partitionElement) < 0 && i < j) {
				i++;
			}

			// If the index pointers have not crossed each other, interchange
			// the array elements
			if (i < j) {
				// Swapping placing each element to its correct partition
				Comparable temp = userArray[i];
				userArray[i] = userArray[j];
				userArray[j] = temp;
			} else {
				// Return index to split on
				return j;
			}
		}
	}

	/**
	 * Checks whether the array is already sorted in ascending order.
	 * @return true if the array is already sorted, false otherwise
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private boolean isAlreadySorted() {

		// Empty and one-element arrays count as sorted.
		for (int i = 1; i < userArray.length; i++) {
			if (userArray[i].compareTo(userArray[i - 1]) < 0) {
				return false;
			}
		}

		return true;
	}

}
