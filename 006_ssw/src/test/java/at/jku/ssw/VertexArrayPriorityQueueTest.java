/*
 * Exercises the vertex array heap with a distance comparator, covering removal from the middle,
 * contains, in-order iteration and polling, and with a min-weight comparator after lowering a
 * queued key and calling upHeap.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class VertexArrayPriorityQueueTest {

	@Test
	public void testOfferContainsRemoveIteratorPoll() {
		VertexPriorityQueue pq = new VertexArrayPriorityQueue(new DistanceVertexComparator());
		Vertex[] v = new Vertex[7];
		int[] distances = { 0, 5, 1, 6, 7, 2, 3 };
		for (int i = 0; i < v.length; i++) {
			v[i] = new Vertex((char) ('a' + i));
			v[i].distance = distances[i];
			pq.offer(v[i]);
		}
		Assert.assertSame(v[0], pq.peek());
		Assert.assertTrue(pq.remove(v[3]));
		Assert.assertFalse(pq.remove(v[3]));
		// the last vertex moved into the hole is smaller than its new parent
		Assert.assertTrue(pq.contains(v[6]));
		Assert.assertFalse(pq.contains(v[3]));

		// The iterator yields priority order, a 0, c 1, f 2, g 3, b 5, e 7, not the array order a,
		// g, c, b, e, f.
		String order = "acfgbe";
		Iterator it = pq.iterator();
		for (int i = 0; i < order.length(); i++)
			Assert.assertEquals(order.charAt(i), ((Vertex) it.next()).value);
		Assert.assertFalse(it.hasNext());
		for (int i = 0; i < order.length(); i++)
			Assert.assertEquals(order.charAt(i), pq.poll().value);
		Assert.assertNull(pq.poll());
	}

	@Test
	public void testUpHeapAfterLoweringADistance() {
		VertexArrayPriorityQueue pq = new VertexArrayPriorityQueue(new MinWeightVertexComparator());
		Vertex a = new Vertex('a');
		Vertex b = new Vertex('b');
		a.minWeight = 1;
		b.minWeight = 2;
		pq.offer(a);
		pq.offer(b);
		b.minWeight = 0;
		pq.upHeap(b);
		// After upHeap, b holds slot 1 and a is its child, so the dot lists b first.
		Assert.assertEquals("digraph Heap {\nnode001[label=\"b\"];\nnode001->node002;\nnode002[label=\"a\"];\n}", pq.makeDot());
		Assert.assertSame(b, pq.poll());
	}
}
