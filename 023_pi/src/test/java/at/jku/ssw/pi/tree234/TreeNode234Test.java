/*
 * Checks the 2-3-4 tree node: inserting values by position, which shifts the successors, removing
 * a value, the leaf test, capacity and index limits, and the DOT text DotMakerTree234 makes for a
 * root with two leaves.
 */
package at.jku.ssw.pi.tree234;

import static org.junit.Assert.*;

import org.junit.Test;

import at.jku.ssw.pi.graphviz.DotMakerTree234;

public class TreeNode234Test {

	@Test
	public void testInsertAndRemove() {
		TreeNode234 n = new TreeNode234();
		TreeNode234 left = new TreeNode234(), right = new TreeNode234();
		n.insertValue(0, 'm');
		n.setSuccessor(0, left);
		n.setSuccessor(1, right);
		n.insertValue(0, 'c'); // shifts the successors right of the new value
		n.insertValue(2, 'x');
		assertArrayEquals(new char[] { 'c', 'm', 'x' }, n.getValues());
		// Inserting c at 0 moved left from successor slot 0 to 1 and right from 1 to 2, leaving
		// slot 0 empty.
		assertNull(n.getSuccessor(0));
		assertSame(left, n.getSuccessor(1));
		assertSame(right, n.getSuccessor(2));
		assertEquals('m', n.removeValue(1));
		assertEquals("[c, x]", n.toString());
		assertFalse(n.isLeaf());
		assertTrue(left.isLeaf());
	}

	@Test
	public void testLimits() {
		TreeNode234 n = new TreeNode234();
		for (char c = 'a'; c < 'a' + TreeNode234.MAX_VALUES; c++)
			n.insertValue(n.size(), c);
		assertThrows(IllegalArgumentException.class, () -> n.insertValue(0, 'z'));
		// A full node rejects another insert, and removeValue(3) is expected to throw on it too.
		assertThrows(IllegalArgumentException.class, () -> n.removeValue(3));
	}

	@Test
	public void testDot() {
		TreeNode234 root = new TreeNode234(), a = new TreeNode234(), c = new TreeNode234();
		root.insertValue(0, 'b');
		a.insertValue(0, 'a');
		c.insertValue(0, 'c');
		root.setSuccessor(0, a);
		root.setSuccessor(1, c);
		String table = "[label=<<TABLE BORDER=\"0\" CELLBORDER=\"1\" CELLSPACING=\"0\"><TR><TD>%s</TD></TR></TABLE>>];\n";
		assertEquals(("digraph MyGraph {\nnode [shape=plaintext]0" + table + "0 -> 1;\n0 -> 2;\n1" + table + "2" + table + "}\n")
				.formatted("b", "a", "c"), new DotMakerTree234(root).getDot().replace(System.lineSeparator(), "\n"));
	}
}
