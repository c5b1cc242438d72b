/*
 * Checks the DOT text of a one-based Object heap and expects IllegalArgumentException when a slot
 * after index 0 is null.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class DotMakerTest {

	@Test
	public void testHeap() {
		Assert.assertEquals("digraph Heap {\nnode001[label=\"c\"];\nnode001->node002;\nnode002[label=\"a\"];\n}",
				DotMaker.makeDotForHeap(new Object[] { null, "c", "a" }));
	}

	@Test(expected = IllegalArgumentException.class)
	public void testHeapWithNull() {
		DotMaker.makeDotForHeap(new Object[] { null, "c", null });
	}
}
