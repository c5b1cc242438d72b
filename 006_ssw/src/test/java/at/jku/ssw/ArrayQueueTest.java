/*
 * Moves the queue's positions through 99 put and take pairs before checking peek, iteration order,
 * size and FIFO takes, with null once empty; a second test expects the 101st put to throw
 * IllegalStateException.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class ArrayQueueTest {

	@Test
	public void testPutTakePeekIteratorAcrossTheArrayEnd() {
		Queue queue = new ArrayQueue();
		for (int i = 0; i < 99; i++) {
			queue.put(i);
			Assert.assertEquals(i, queue.take());
		}
		queue.put(1);
		queue.put(5);
		queue.put(7);
		Assert.assertEquals(1, queue.peek());
		Iterator it = queue.iterator();
		for (int expected : new int[] { 1, 5, 7 })
			Assert.assertEquals(expected, it.next());
		Assert.assertFalse(it.hasNext());
		Assert.assertEquals(3, queue.size());
		Assert.assertEquals(1, queue.take());
		Assert.assertEquals(5, queue.take());
		Assert.assertEquals(7, queue.take());
		Assert.assertNull(queue.take());
	}

	@Test(expected = IllegalStateException.class)
	public void testPutOverflow() {
		Queue queue = new ArrayQueue();
		for (int i = 0; i <= 100; i++)
			queue.put(i);
	}
}
