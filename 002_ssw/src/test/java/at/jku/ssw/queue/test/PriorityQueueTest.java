/*
 * Exercises ArrayPriorityQueue through the abstract PriorityQueue API, ordering strings with
 * String.CASE_INSENSITIVE_ORDER. Most tests build a queue from the sixteen VALUES via
 * createPriorityQueue, while the failure tests start from an empty queue or pass null. The
 * ExpectedException rule is armed just before the call that must throw, so any earlier failing
 * assertion is still reported.
 */
package at.jku.ssw.queue.test;

import at.jku.ssw.Iterator;
import at.jku.ssw.queue.PriorityQueue;
import at.jku.ssw.heap.impl.ArrayPriorityQueue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class PriorityQueueTest {

	// @formatter:off
    private static final String[] VALUES = new String[] {
            "x", "t", "o", "g", "s",
            "m", "n", "a", "e", "r",
            "i", "a", "o", "t", "o", "a" };
    // @formatter:on

    @Rule
    public ExpectedException thrown = ExpectedException.none();

    @Test
    public void testPushFail() {
        final PriorityQueue pq = createPriorityQueue();

        // Arming the rule here, not at the start, means only the next call may raise the expected
        // exception.
        thrown.expect(IllegalArgumentException.class);
        pq.push(null);
    }

    @Test
    public void testTakeFail() {
        final PriorityQueue pq = new ArrayPriorityQueue(String.CASE_INSENSITIVE_ORDER);

        thrown.expect(NoSuchElementException.class);
        pq.take();
    }

    @Test
    public void testPeek() {
        final PriorityQueue pq = createPriorityQueue();

        // Peek yields the greatest element first, and "x" sorts last among VALUES under
        // case-insensitive order.
        Assert.assertEquals("x", pq.peek());
    }

    @Test
    public void testPeekFail() {
        final PriorityQueue pq = new ArrayPriorityQueue(String.CASE_INSENSITIVE_ORDER);

        thrown.expect(NoSuchElementException.class);
        pq.peek();
    }

    @Test
    public void testContains() {
        final PriorityQueue pq = createPriorityQueue();

        Assert.assertTrue(pq.contains("x"));
        Assert.assertFalse(pq.contains("y"));
        Assert.assertTrue(pq.contains("a"));
        Assert.assertFalse(pq.contains("b"));
    }

    @Test
    public void testContainsFail() {
        final PriorityQueue pq = createPriorityQueue();

        thrown.expect(IllegalArgumentException.class);
        pq.contains(null);
    }

    @Test
    public void testRemove() {
        final PriorityQueue pq = createPriorityQueue();

        Assert.assertTrue(pq.remove("x"));
        Assert.assertFalse(pq.remove("y"));
        // VALUES holds "a" three times, so three removals succeed and the fourth fails, because
        // each call removes one occurrence.
        Assert.assertTrue(pq.remove("a"));
        Assert.assertTrue(pq.remove("a"));
        Assert.assertTrue(pq.remove("a"));
        Assert.assertFalse(pq.remove("a"));
        Assert.assertFalse(pq.remove("b"));
    }

    @Test
    public void testRemoveFail() {
        final PriorityQueue pq = createPriorityQueue();

        thrown.expect(IllegalArgumentException.class);
        pq.remove(null);
    }

    @Test
    public void testIterator() {
        // The clone keeps the shared VALUES unsorted for other tests, since this array is sorted
        // below after its elements are pushed.
        final String[] values = VALUES.clone();
        final PriorityQueue pq = createPriorityQueue(String.CASE_INSENSITIVE_ORDER, values);
        final Iterator it = pq.iterator();

        Arrays.sort(values, String.CASE_INSENSITIVE_ORDER);

        // Expecting descending order, the loop walks the ascending sort from its end, and i ending
        // at 0 shows exactly sixteen elements came out.
        int i = values.length;
        while(it.hasNext()) {
            i--;
            Assert.assertEquals(values[i], it.next());
        }
        Assert.assertEquals(0, i);

        // Once the iterator is exhausted, next must throw rather than return a value.
        thrown.expect(NoSuchElementException.class);
        it.next();
    }

    private static PriorityQueue createPriorityQueue() {
        return createPriorityQueue(String.CASE_INSENSITIVE_ORDER, VALUES);
    }

    @SuppressWarnings("unchecked")
    private static <T> PriorityQueue createPriorityQueue(Comparator cmp, T ... values) {
        final PriorityQueue pq = new ArrayPriorityQueue(cmp);

        for (int i = 0; i < values.length; i++) {
            pq.push(values[i]);
        }

        return pq;
    }

}
