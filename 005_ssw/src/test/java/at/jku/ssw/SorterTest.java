/*
 * Runs every Sorter over 200 seeded random Integers in 0 to 49, with repeats, and compares the
 * in-place result with Arrays.sort; each must also accept an empty array.
 */
package at.jku.ssw;

import java.util.Arrays;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

public class SorterTest {

	@Test
	public void testEachSorterSortsAscending() {
		Sorter[] sorters = { new BubbleSort(), new InsertionSort(), new QuickSort(), new SelectionSort(),
				new MergeSort(), new JavaSort() };
		Random random = new Random(5);
		for (Sorter sorter : sorters) {
			Integer[] data = new Integer[200];
			for (int i = 0; i < data.length; i++)
				data[i] = random.nextInt(50); // with duplicates
			Integer[] expected = data.clone();
			Arrays.sort(expected);
			sorter.sort(data);
			Assert.assertArrayEquals(sorter.getClass().getSimpleName(), expected, data);
			sorter.sort(new Integer[0]);
		}
	}
}
