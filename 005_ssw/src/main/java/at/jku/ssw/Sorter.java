package at.jku.ssw;

/**
 * Implementations reorder the given array in place and return nothing.
 */
public abstract class Sorter {
	
	/**
	 * Sorts the given array such that the elements are in ascending order read from left to right.
	 * @param array the array to sort
	 * @throws NullPointerException if (@param array = null)
	 */
	public abstract void sort(Comparable array[]);

}
