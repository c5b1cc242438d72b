/*
 * Pins the DOT text DotMaker gives for a binary tree with only a right child and for a graph with
 * an undirected weighted edge and a plain directed one.
 */
package at.jku.ssw.pi.graphviz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DotMakerTest {

	@Test
	public void testBinaryTree() {
		TreeNode root = new TreeNode('b');
		root.right = new TreeNode('c');
		// The missing left child of b takes node002 before c is numbered node003.
		assertEquals("digraph BinaryTree {\nnode001[label=\"b\"];\nnode001->node002[style=\"invis\"];\nnode002[style=\"invis\"];\n"
				+ "node001->node003;\nnode003[label=\"c\"];\nnode003->node004[style=\"invis\"];\nnode004[style=\"invis\"];\n"
				+ "node003->node005[style=\"invis\"];\nnode005[style=\"invis\"];\n}", DotMaker.makeDotForBinaryTree(root));
	}

	@Test
	public void testGraph() {
		Graph graph = new Graph();
		Vertex a = new Vertex('a', true), b = new Vertex('b');
		graph.vertices.add(a);
		graph.vertices.add(b);
		graph.edges.add(new Edge(a, b, 3, Edge.Kind.Undirected));
		graph.edges.add(new Edge(b, a));
		assertEquals("digraph MyGraph {\na;\nb;\na->b[label=\"3\",dir=none,];\nb->a[dir=forward,];\n}",
				DotMaker.makeDotForGraph(graph));
	}
}
