/*
 * Tests the vertex array heap with distance and min-weight comparators: contains and remove of an
 * inner vertex, an iterator in priority order that leaves the queue intact, upHeap after lowering
 * a key, the heap's DOT text, and a small graph's DOT text.
 */
package at.jku.ssw.pi.graph;

import static org.junit.Assert.*;

import org.junit.Test;

import at.jku.ssw.pi.dot.DotMaker;
import at.jku.ssw.pi.list.Iterator;

public class VertexArrayPriorityQueueTest {

	private static String polled(VertexPriorityQueue q) {
		StringBuilder b = new StringBuilder();
		while (q.size() > 0)
			b.append(q.poll().value);
		return b.toString();
	}

	@Test
	public void testDistanceOrderAndRemove() {
		VertexPriorityQueue q = new VertexArrayPriorityQueue(new DistanceVertexComparator());
		int[] distances = { 1, 10, 5, 11, 12, 6, 4 };
		Vertex removed = null;
		for (int i = 0; i < distances.length; i++) {
			Vertex v = new Vertex((char) ('a' + i));
			v.distance = distances[i];
			q.offer(v);
			if (distances[i] == 11)
				removed = v;
		}
		assertTrue(q.contains(removed));
		assertTrue(q.remove(removed));
		assertFalse(q.contains(removed));
		assertFalse(q.remove(removed));
		Iterator it = q.iterator(); // in order, queue untouched
		assertEquals('a', ((Vertex) it.next()).value);
		// g comes second because its distance 4 is the smallest after the 1 of a, whatever slot it
		// holds.
		assertEquals('g', ((Vertex) it.next()).value);
		assertEquals(6, q.size());
		assertEquals("agcfbe", polled(q));
		assertNull(q.poll());
	}

	@Test
	public void testMinWeightOrderAndUpHeap() {
		VertexArrayPriorityQueue q = new VertexArrayPriorityQueue(new MinWeightVertexComparator());
		Vertex c = new Vertex('c');
		c.minWeight = 200;
		for (char ch = 'a'; ch < 'c'; ch++) {
			Vertex v = new Vertex(ch);
			// Each weight is the char code, 97 for a and 98 for b, both below the 200 of c.
			v.minWeight = ch;
			q.offer(v);
		}
		q.offer(c);
		assertEquals('a', q.peek().value);
		c.minWeight = 0;
		q.upHeap(c);
		// upHeap swaps c with the root a, so slot 2 keeps b and a drops to slot 3.
		assertEquals("digraph Heap {\nnode001[label=\"c\"];\nnode001->node002;\nnode001->node003;\nnode002[label=\"b\"];\nnode003[label=\"a\"];\n}", q.makeDot());
		assertEquals("cab", polled(q));
	}

	@Test
	public void testGraphDot() {
		Graph graph = new Graph();
		Vertex a = new Vertex('a', true), b = new Vertex('b');
		graph.vertices.insertLast(a);
		graph.vertices.insertLast(b);
		graph.edges.insertLast(new Edge(a, b, 3, Edge.Kind.Undirected));
		graph.edges.insertLast(new Edge(b, a));
		assertEquals("digraph MyGraph {\na;\nb;\na->b[label=\"3\",dir=none,];\nb->a[dir=forward,];\n}",
				DotMaker.makeDotForGraph(graph));
	}
}
