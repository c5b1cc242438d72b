/*
 * Fills the array queue to 100 values and expects the next put to throw; it then frees two slots
 * so two more puts wrap the ring, and checks peek, size and that iteration neither drops nor
 * reorders values.
 */
package at.jku.ssw.pi.queue;

import static org.junit.Assert.*;

import org.junit.Test;

import at.jku.ssw.pi.list.Iterator;

public class ArrayQueueTest {

	@Test
	public void testFifoAroundTheRing() {
		Queue q = new ArrayQueue();
		assertNull(q.take());
		assertNull(q.peek());
		for (int i = 0; i < 100; i++)
			q.put(i);
		assertThrows(IllegalStateException.class, () -> q.put(100));
		assertEquals(0, q.take());
		assertEquals(1, q.take());
		q.put(100);
		q.put(101); // wraps around to the start of the array
		assertEquals(100, q.size());
		assertEquals(2, q.peek());
		Iterator it = q.iterator();
		for (int i = 2; i <= 101; i++)
			assertEquals(i, it.next());
		assertFalse(it.hasNext());
		assertEquals(100, q.size());
	}
}
