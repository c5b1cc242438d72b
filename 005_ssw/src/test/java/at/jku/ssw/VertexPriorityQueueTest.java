/*
 * Fills a distance queue with six vertices, lowers the distance of c to 0 and repairs the heap
 * from its stored heapPos, then expects polls in ascending distance order.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class VertexPriorityQueueTest {

	@Test
	public void testPollInPriorityOrderAndPrintKeepsHeapPos() {
		VertexPriorityQueue pq = VertexPriorityQueue.createDistancePriorityQueue();
		Vertex[] vertices = new Vertex[6];
		int[] distances = { 4, 1, 6, 3, 5, 2 };
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new Vertex((char) ('a' + i));
			vertices[i].distance = distances[i];
			pq.offer(vertices[i]);
		}
		pq.print();
		// a Dijkstra step: lower a distance and move the vertex up from its heapPos
		vertices[2].distance = 0;
		pq.upHeap(vertices[2].heapPos);

		Assert.assertEquals(6, pq.size());
		StringBuilder sb = new StringBuilder();
		while (pq.size() > 0)
			sb.append(pq.poll().value);
		// Distances are now c 0, b 1, f 2, d 3, a 4, e 5.
		Assert.assertEquals("cbfdae", sb.toString());
	}
}
