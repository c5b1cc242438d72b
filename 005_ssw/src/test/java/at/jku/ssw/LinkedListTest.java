/*
 * Tests adding at the end and by index, get, indexOf, removal and iteration of the char list, and
 * expects remove past the end to throw NoSuchElementException.
 */
package at.jku.ssw;

import java.util.NoSuchElementException;

import org.junit.Assert;
import org.junit.Test;

public class LinkedListTest {

	@Test
	public void testAddGetRemoveIndexOfIterator() {
		List list = new LinkedList();
		list.add('b');
		list.add('d');
		list.add(0, 'a');
		list.add(2, 'c');
		Assert.assertEquals(4, list.size());
		Assert.assertEquals('c', list.get(2));
		Assert.assertEquals(3, list.indexOf('d'));
		Assert.assertEquals(-1, list.indexOf('x'));
		Assert.assertEquals('a', list.remove(0));
		// After removing index 0 the list is b, c, d, so index 2 is d.
		Assert.assertEquals('d', list.remove(2));
		Iterator it = list.iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext())
			sb.append(it.next());
		Assert.assertEquals("bc", sb.toString());
	}

	@Test(expected = NoSuchElementException.class)
	public void testRemoveBehindEnd() {
		List list = new LinkedList();
		list.add('a');
		list.remove(1);
	}
}
