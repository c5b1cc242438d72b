/*
 * Runs the shared queue tests against ArrayQueue and adds checks on its fixed capacity. The tests
 * expect a 101st push to fail, and expect space freed by take to be usable again.
 */
package at.jku.ssw.queue.test;

import at.jku.ssw.queue.Queue;
import at.jku.students.queue.ArrayQueue;

import org.junit.Assert;
import org.junit.Test;

public class ArrayQueueTest extends QueueTest {

  @Override
  protected Queue createQueue() {
    return new ArrayQueue();
  }

  @Test
  public void testPushOverflow() {
    Queue queue = createQueue();

    for (int i = 0; i < 100; i++) {
      queue.push(i);
    }

    // The expectation must be armed before the overflowing push; the test passes only if that call
    // throws IllegalStateException.
    thrown.expect(IllegalStateException.class);
    queue.push(42); // should cause overflow
  }

  @Test
  public void testPushOverflowInsert() {
    Queue queue = createQueue();

    // Each push is taken right away, so the queue is empty again after 99 pushes. Three more
    // pushes must still succeed and come out as 1, 5, 7, so freed slots may not count toward the
    // limit.
    for (int i = 0; i < 99; i++) {
      queue.push(i);
      Assert.assertEquals(i, queue.take());

    }

    queue.push(1);
    queue.push(5);
    queue.push(7);

    // The long literal makes assertEquals compare longs, with size() widened from int.
    Assert.assertEquals(3L, queue.size());
    Assert.assertEquals(1, queue.take());
    Assert.assertEquals(5, queue.take());
    Assert.assertEquals(7, queue.take());
    Assert.assertEquals(0L, queue.size());
  }

  @Test
  public void testPushOverflowPeakLast() {
    Queue queue = createQueue();

    for (int i = 0; i < 99; i++) {
      queue.push(i);
      Assert.assertEquals(i, queue.take());

    }

    queue.push(1);

    Assert.assertEquals(1L, queue.size());
    Assert.assertEquals(1, queue.peekLast());

  }
}
