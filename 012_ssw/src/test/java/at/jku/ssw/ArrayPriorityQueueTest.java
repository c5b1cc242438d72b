/*
 * Builds Integer heaps in natural order with the largest at the root, and checks removal from the
 * middle, contains, iteration and polling in descending order, rejection of null, and the DOT
 * text.
 */
package at.jku.ssw;

import java.util.Comparator;

import org.junit.Assert;
import org.junit.Test;

public class ArrayPriorityQueueTest {

	private static ArrayPriorityQueue createQueue(int... values) {
		ArrayPriorityQueue pq = new ArrayPriorityQueue(Comparator.naturalOrder());
		for (int value : values)
			pq.offer(value);
		return pq;
	}

	@Test
	public void testOfferContainsRemoveIteratorPoll() {
		ArrayPriorityQueue pq = createQueue(10, 5, 9, 4, 3, 8, 7);
		Assert.assertEquals(10, pq.peek());
		// 4 sits in slot 4 of 10, 5, 9, 4, 3, 8, 7, so the last value 7 fills that slot under 5.
		Assert.assertTrue(pq.remove(4));
		Assert.assertFalse(pq.remove(4));
		// 7 moved into the hole and is larger than its new parent
		Assert.assertTrue(pq.contains(7));
		Assert.assertFalse(pq.contains(4));

		int[] order = { 10, 9, 8, 7, 5, 3 };
		Iterator it = pq.iterator();
		for (int expected : order)
			Assert.assertEquals(expected, it.next());
		Assert.assertFalse(it.hasNext());
		Assert.assertEquals(6, pq.size());
		for (int expected : order)
			Assert.assertEquals(expected, pq.poll());
		Assert.assertNull(pq.poll());
		Assert.assertNull(pq.peek());
	}

	@Test(expected = IllegalArgumentException.class)
	public void testOfferNull() {
		createQueue().offer(null);
	}

	@Test
	public void testMakeDot() {
		// Offering 1 and then 2 moves 2 up to the root, so 2 is node001.
		Assert.assertEquals("digraph Heap {\nnode001[label=\"2\"];\nnode001->node002;\nnode002[label=\"1\"];\n}",
				createQueue(1, 2).makeDot());
	}
}
