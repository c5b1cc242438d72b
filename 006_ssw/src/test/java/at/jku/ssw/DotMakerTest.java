/*
 * Pins the DOT text for a doubly linked list, an empty list, a two-slot array heap and a directed
 * graph edge.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class DotMakerTest {

	@Test
	public void testLinkedList() {
		ListNode a = new ListNode("a");
		a.next = new ListNode("b");
		a.next.prev = a;
		Assert.assertEquals("digraph LinkedList {\nrankdir=LR;\nnode001[label=\"a\"];\nnode002[label=\"b\"];\n"
				+ "node001->node002\nnode002->node001\n}",
				DotMaker.makeDotForLinkedList(a).replace(System.lineSeparator(), "\n"));
		Assert.assertEquals("digraph LinkedList {\nrankdir=LR;\n}", DotMaker.makeDotForLinkedList(null));
	}

	@Test
	public void testHeap() {
		String dot = "digraph Heap {\nnode001[label=\"c\"];\nnode001->node002;\nnode002[label=\"a\"];\n}";
		Assert.assertEquals(dot, DotMaker.makeDotForHeap(new char[] { ' ', 'c', 'a' }));
		Assert.assertEquals(dot, DotMaker.makeDotForHeap(new Object[] { null, "c", "a" }));
	}

	@Test
	public void testGraph() {
		Graph graph = new Graph();
		Vertex a = new Vertex('a', true);
		Vertex b = new Vertex('b');
		graph.addVertex(a);
		graph.addVertex(b);
		graph.addEdge(new Edge(a, b));
		// A two-argument Edge is rendered as dir=forward with no label.
		Assert.assertEquals("digraph MyGraph {\na;\nb;\na->b[dir=forward,];\n}", DotMaker.makeDotForGraph(graph));
	}
}
