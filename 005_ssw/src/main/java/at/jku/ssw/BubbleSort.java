/*
 * Sorts an array in place by repeatedly swapping adjacent out-of-order pairs until a full pass
 * makes no swap. The Order chosen at construction decides whether pairs are compared for ascending
 * or descending order.
 */
package at.jku.ssw;

/**
 * Task: Implement a sorting algorithm
 */
public class BubbleSort extends Sorter {

	private enum Order {
		ASCENDING,
		DESCENDING,
		RANDOM
	}

	private Order order;

	public BubbleSort() {
		this(Order.ASCENDING);
	}

	public BubbleSort(Order order) {

		this.order = order;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void sort(Comparable[] array) {

		boolean withChange;
		do {
			withChange = false;
			for (int i = 0; i + 1 < array.length; i++) {

				// Strict comparisons leave equal neighbours unswapped, so equal elements keep
				// their relative order.
				if ((order == Order.ASCENDING && array[i].compareTo(array[i + 1]) > 0)
						|| (order == Order.DESCENDING && array[i].compareTo(array[i + 1]) < 0)) {
					swap(array, i, i + 1);
					withChange = true;
				}
			}
		} while (withChange);

	}

	private void swap(Comparable[] array, int i, int j) {

		Comparable c = array[i];
		array[i] = array[j];
		array[j] = c;
	}

}
