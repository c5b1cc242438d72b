/*
 * Checks the DOT text of a red-black tree reached through header.right, with nil children drawn as
 * invisible nodes and the edge to the red child colored red.
 */
package at.jku.ssw.pi.graphviz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import at.jku.ssw.pi.tree.TreeNodeRB;

public class DotMakerRBTest {

	@Test
	public void testMakeDot() {
		TreeNodeRB nil = new TreeNodeRB(' ', null);
		TreeNodeRB header = new TreeNodeRB(' ', nil);
		TreeNodeRB b = new TreeNodeRB('b', nil);
		header.right = b;
		b.left = new TreeNodeRB('a', nil);
		b.left.red = true;
		assertEquals("digraph TreeRB {\nnode001[label=\"b\"];\nnode001->node002[color=red];\nnode002[label=\"a\"];\n"
				+ "node002->node003[style=\"invis\"];\nnode003[style=\"invis\"];\n"
				+ "node002->node004[style=\"invis\"];\nnode004[style=\"invis\"];\n"
				+ "node001->node005[style=\"invis\"];\nnode005[style=\"invis\"];\n}", DotMakerRB.makeDot(header, nil));
	}
}
