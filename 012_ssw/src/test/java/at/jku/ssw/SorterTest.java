/*
 * Runs each Sorter over 200 seeded random Integers in 0 to 49 with a reverse-order comparator and
 * compares the returned array with Arrays.sort; an empty input must give an empty array.
 */
package at.jku.ssw;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

public class SorterTest {

	@Test
	public void testEachSorterSortsByTheComparator() {
		Sorter[] sorters = { new BubbleSort(), new InsertionSort(), new QuickSort(), new SelectionSort(),
				new JavaUtilArraysSort() };
		Comparator cmp = Comparator.reverseOrder();
		Random random = new Random(12);
		for (Sorter sorter : sorters) {
			Integer[] data = new Integer[200];
			for (int i = 0; i < data.length; i++)
				data[i] = random.nextInt(50); // with duplicates
			Integer[] expected = data.clone();
			Arrays.sort(expected, cmp);
			Assert.assertArrayEquals(sorter.getClass().getSimpleName(), expected, sorter.sort(data, cmp));
			Assert.assertEquals(0, sorter.sort(new Integer[0], cmp).length);
		}
	}
}
