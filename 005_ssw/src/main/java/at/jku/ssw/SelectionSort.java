/*
 * Sorts in place by finding the smallest element of the unsorted tail and swapping it to the front
 * of that tail.
 */
package at.jku.ssw;

/**
 * Task: Implement a sorting algorithm
 */
public class SelectionSort extends Sorter {

	@SuppressWarnings("unchecked")
	@Override
	public void sort(Comparable[] array) {

		// The last slot needs no pass, since it holds the largest element once the others are
		// placed.
		for (int i = 0; i < array.length - 1; i++) {
			
			int minIndex = i;
			Comparable min = array[minIndex];
			
			for (int j = i + 1; j < array.length; j++) {
				if (array[j].compareTo(min) < 0) {
					minIndex = j;
					min = array[minIndex];
				}
			}
			
			if (i != minIndex) {
				swap(array, i, minIndex);
			}
			
		}
	}
	
	private static void swap(Comparable[] array, int comparedElement, int minElement){
		 Comparable temp = array[comparedElement];
		 array[comparedElement] = array[minElement];
		 array[minElement] = temp;
	}

}
