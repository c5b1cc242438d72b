/*
 * Tests the linked list through inserts at the end and by index, toArray, index lookups from both
 * ends, removals, IndexOutOfBoundsException on bad indices, null from removeLast on an empty list,
 * an iterator taken before a later insert, and DOT text with links both ways.
 */
package at.jku.ssw.pi.list.linked;

import static org.junit.Assert.*;

import org.junit.Test;

import at.jku.ssw.pi.list.Iterator;
import at.jku.ssw.pi.list.List;

public class LinkedListTest {

	@Test
	public void testInsertRemoveIterate() {
		LinkedList list = new LinkedList();
		list.insertLast("b");
		list.insertLast("d");
		list.insert(0, "a");
		list.insert(2, "c");
		// Index 4 equals the size here, so this insert appends.
		list.insert(4, "b");
		assertArrayEquals(new Object[] { "a", "b", "c", "d", "b" }, list.toArray(new String[0]));
		assertEquals(1, list.indexOf("b"));
		assertEquals(4, list.lastIndexOf("b"));
		assertEquals(-1, list.indexOf("x"));
		assertEquals("b", list.remove(4));
		// After the last b at index 4 is removed, c is still at index 2.
		assertEquals("c", list.remove(2));
		assertEquals("a", list.remove(0));
		assertEquals("d", list.removeLast());
		assertEquals(1, list.size());
		assertEquals("b", list.get(0));
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(1));
		assertThrows(IndexOutOfBoundsException.class, () -> list.remove(1));
		// With one element, insert accepts indices up to 1 only, so 2 throws.
		assertThrows(IndexOutOfBoundsException.class, () -> list.insert(2, "x"));
		assertEquals("b", list.removeLast());
		assertNull(list.removeLast());
		assertFalse(list.iterator().hasNext());
	}

	@Test
	public void testIteratorAndDot() {
		List list = new LinkedList();
		list.insertLast("a");
		list.insertLast("b");
		Iterator it = list.iterator();
		list.insertLast("c"); // the iterator walks a copy
		assertEquals("a", it.next());
		assertEquals("b", it.next());
		assertFalse(it.hasNext());
		assertEquals(String.format("digraph LinkedList {\nrankdir=LR;\nnode001[label=\"a\"];%nnode002[label=\"b\"];%n"
				+ "node003[label=\"c\"];%nnode001->node002%nnode002->node001%nnode002->node003%nnode003->node002%n}"),
				list.makeDot());
	}
}
