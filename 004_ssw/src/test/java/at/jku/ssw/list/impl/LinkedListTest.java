/*
 * Checks the list through inserts at the end and by index, toString, index lookups from both ends,
 * get, removals and an iterator taken before them; a second test expects get one past the end to
 * throw IndexOutOfBoundsException.
 */
package at.jku.ssw.list.impl;

import at.jku.ssw.Iterator;
import at.jku.ssw.list.List;

import org.junit.Assert;
import org.junit.Test;

public class LinkedListTest {

  @Test
  public void testInsertRemoveIndexOfIterator() {
    List list = new LinkedList();
    list.insertLast("b");
    list.insertLast("a");
    list.insert(0, "a");
    list.insert(2, "c");
    Assert.assertEquals("[a, b, c, a]", list.toString());
    Assert.assertEquals(0, list.indexOf("a"));
    Assert.assertEquals(3, list.lastIndexOf("a"));
    Assert.assertEquals(-1, list.indexOf("x"));
    Assert.assertEquals("c", list.get(2));

    Iterator it = list.iterator();
    Assert.assertEquals("a", list.remove(0));
    // After remove(0) the list is [b, c, a], so index 2 is the second a.
    Assert.assertEquals("a", list.remove(2));
    Assert.assertEquals("c", list.removeLast());
    Assert.assertEquals(1, list.size());
    // the iterator walks a copy taken before the removals
    for (String expected : new String[] { "a", "b", "c", "a" }) {
      Assert.assertEquals(expected, it.next());
    }
    Assert.assertFalse(it.hasNext());
  }

  @Test(expected = IndexOutOfBoundsException.class)
  public void testGetBehindEnd() {
    List list = new LinkedList();
    list.insertLast("a");
    list.get(1);
  }
}
