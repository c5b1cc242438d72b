/*
 * Checks that mod stays in 0 to m-1 for a negative dividend, -3 mod 7 being 4, and that
 * MapIterator walks a list holding a Pair and a PairList in order.
 */
package at.jku.ssw.map;

import at.jku.ssw.Iterator;
import at.jku.ssw.list.impl.LinkedList;

import org.junit.Assert;
import org.junit.Test;

public class HashMapUtilTest {

    @Test
    public void testModIsNeverNegative() {
        Assert.assertEquals(4, HashMapUtil.mod(-3, 7));
        Assert.assertEquals(3, HashMapUtil.mod(10, 7));
    }

    @Test
    public void testMapIteratorWalksThePairs() {
        LinkedList pairs = new LinkedList();
        pairs.insertLast(new Pair("a", 1));
        pairs.insertLast(new PairList("b", 2));
        Iterator it = new MapIterator(pairs);
        Assert.assertEquals("a->1", it.next().toString());
        Assert.assertEquals("b->2", it.next().toString());
        Assert.assertFalse(it.hasNext());
    }
}
