/*
 * Pins the exact DOT text made for a binary tree, a one-based array heap given as chars or
 * objects, a graph and a chained hash table, and expects a null heap slot to throw.
 */
package at.jku.ssw;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class DotMakerTest {

	@Test
	public void testBinaryTree() {
		TreeNode root = new TreeNode('b');
		root.left = new TreeNode('a');
		// Missing children still get numbered invisible nodes in depth-first order: the two
		// children of a take 3 and 4, and the right child of b takes 5.
		Assert.assertEquals("digraph BinaryTree {\nnode001[label=\"b\"];\nnode001->node002;\nnode002[label=\"a\"];\n"
				+ "node002->node003[style=\"invis\"];\nnode003[style=\"invis\"];\n"
				+ "node002->node004[style=\"invis\"];\nnode004[style=\"invis\"];\n"
				+ "node001->node005[style=\"invis\"];\nnode005[style=\"invis\"];\n}",
				DotMaker.makeDotForBinaryTree(root));
	}

	@Test
	public void testHeap() {
		String dot = "digraph Heap {\nnode001[label=\"c\"];\nnode001->node002;\nnode001->node003;\n"
				+ "node002[label=\"a\"];\nnode003[label=\"b\"];\n}";
		// Slot 0 is ignored in both forms, and slots 2 and 3 hang under slot 1.
		Assert.assertEquals(dot, DotMaker.makeDotForHeap(new char[] { ' ', 'c', 'a', 'b' }));
		Assert.assertEquals(dot, DotMaker.makeDotForHeap(new Object[] { null, "c", "a", "b" }));
	}

	@Test(expected = IllegalArgumentException.class)
	public void testHeapWithNull() {
		DotMaker.makeDotForHeap(new Object[] { null, "c", null });
	}

	@Test
	public void testGraph() {
		Graph graph = new Graph();
		Vertex a = new Vertex('a', true);
		Vertex b = new Vertex('b');
		graph.addVertex(a);
		graph.addVertex(b);
		graph.addEdge(new Edge(a, b, 3, Edge.Kind.Undirected));
		Assert.assertEquals("digraph MyGraph {\na;\nb;\na->b[label=\"3\",dir=none,];\n}", DotMaker.makeDotForGraph(graph));
	}

	@Test
	public void testHashtableUnderGermanLocale() {
		// The default locale is restored in finally; under the German locale the expected width is
		// still written 2.9 with a dot.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Element[] table = { new Element("x", 1), null };
			table[0].next = new Element("y z", 2);
			Assert.assertEquals("digraph MyGraph {\nnodesep=.05;\nrankdir=LR;\nnode [shape=record,width=.1,height=.1]\n\n"
					+ "tab[width=2.9,label=\"<f1>x|-\",];\n\nnode [shape=box,fixedsize=true,labeloc=\"l\",width=2.9,height=.28]\n"
					+ "node1[label=\"y\\ z\"];\ntab:f1:e->node1:_:w;\n}", DotMaker.makeDotForHashtable(table));
		} finally {
			Locale.setDefault(old);
		}
	}
}
