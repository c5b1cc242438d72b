/*
 * Holds the queue tests shared by every implementation; subclasses only supply a fresh empty queue
 * through createQueue(). Each test builds its queue with the varargs overload, which pushes values
 * in argument order. assertContains checks the iterator against the expected head-to-tail order.
 * The tests on empty queues rely on the ExpectedException rule to require NoSuchElementException.
 */
package at.jku.ssw.queue.test;

import at.jku.ssw.Iterator;
import at.jku.ssw.queue.Queue;

import java.util.NoSuchElementException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public abstract class QueueTest {

  /**
   * Must return a new empty queue on each call so that tests share no state.
   */
  protected abstract Queue createQueue();

  protected Queue createQueue(Object... objects) {
    Queue queue = createQueue();
    pushValues(queue, objects);
    return queue;
  }

  protected void pushValues(Queue queue, Object... objects) {
    for (Object o : objects)
      queue.push(o);
  }

  /**
   * The iteration must yield exactly the given objects in order. An extra element makes
   * objects[i++] throw ArrayIndexOutOfBoundsException, and a missing one fails the final length
   * check. For 1, 5, 7 the iterator must yield 1, 5, 7, since the order is the same as the push
   * order.
   */
  protected void assertContains(Queue queue, Object... objects) {
    Iterator it = queue.iterator();
    int i = 0;
    while (it.hasNext()) {
      Assert.assertEquals(objects[i++], it.next());
    }
    
    Assert.assertEquals(objects.length, i);
  }

  /**
   * JUnit creates a new rule per test, and by default it expects nothing. A test that calls
   * expect() passes only if a later statement throws that type, and code after the throwing call
   * never runs.
   */
  @Rule
  public ExpectedException thrown = ExpectedException.none();

  @Test
  public void testPush() {
    Queue queue = createQueue(1, 5, 7);
    assertContains(queue, 1, 5, 7);
  }

  @Test
  public void testTake() {
    Queue queue = createQueue(1, 5, 7);

    Assert.assertEquals(1, queue.take());
    Assert.assertEquals(5, queue.take());
    Assert.assertEquals(7, queue.take());
    // The queue must report size 0 before the take on the empty queue is expected to throw.
    Assert.assertEquals(0L, queue.size());

    thrown.expect(NoSuchElementException.class);
    queue.take();
  }
  
  @Test
  public void testPeek() {
    Queue queue = createQueue(1, 5, 7);

    Assert.assertEquals(1, queue.peek());
    Assert.assertEquals(1, queue.peek());
    Assert.assertEquals(1, queue.peek());
    Assert.assertEquals(3L, queue.size());
  }

  
  @Test
  public void testPeekEmpty() {
    Queue queue = createQueue();

    thrown.expect(NoSuchElementException.class);
    queue.peek();
  }
  

  @Test
  public void testPeekLast() {
    Queue queue = createQueue(1, 5, 7);

    Assert.assertEquals(7, queue.peekLast());
    Assert.assertEquals(7, queue.peekLast());
    Assert.assertEquals(7, queue.peekLast());
    Assert.assertEquals(3L, queue.size());
  }

  
  @Test
  public void testPeekLastEmpty() {
    Queue queue = createQueue();

    thrown.expect(NoSuchElementException.class);
    queue.peekLast();
  }
}
