/*
 * Checks that a char heap and an Object heap, both one-based with slot 0 unused, give identical
 * DOT text.
 */
package at.jku.ssw.graphviz;

import org.junit.Assert;
import org.junit.Test;

public class DotMakerTest {

	@Test
	public void testHeap() {
		String dot = "digraph Heap {\nnode001[label=\"c\"];\nnode001->node002;\nnode002[label=\"a\"];\n}";
		Assert.assertEquals(dot, DotMaker.makeDotForHeap(new char[] { ' ', 'c', 'a' }));
		Assert.assertEquals(dot, DotMaker.makeDotForHeap(new Object[] { null, "c", "a" }));
	}
}
