/*
 * Checks the array stack: swap needs two values and exchanges the top two, the iterator runs from
 * top to bottom, and pop and peek on an empty stack throw EmptyStackException.
 */
package at.jku.ssw.pi.stack;

import static org.junit.Assert.*;

import java.util.EmptyStackException;
import java.util.NoSuchElementException;

import org.junit.Test;

import at.jku.ssw.pi.list.Iterator;

public class ArrayStackTest {

	@Test
	public void testPushSwapPop() {
		Stack s = new ArrayStack();
		s.push("a");
		assertThrows(NoSuchElementException.class, s::swap);
		s.push("b");
		s.push("c");
		s.swap();
		assertEquals("b", s.peek());
		Iterator it = s.iterator(); // top first
		assertEquals("b", it.next());
		assertEquals("c", it.next());
		assertEquals("a", it.next());
		assertFalse(it.hasNext());
		assertEquals(3, s.size());
		assertEquals("b", s.pop());
		assertEquals("c", s.pop());
		assertEquals("a", s.pop());
		assertThrows(EmptyStackException.class, s::pop);
		assertThrows(EmptyStackException.class, s::peek);
	}
}
