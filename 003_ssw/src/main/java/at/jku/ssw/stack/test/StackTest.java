/*
 * Holds the stack tests shared by every implementation; subclasses only supply a fresh empty stack
 * through createStack(). The varargs overload pushes values in argument order, so the last
 * argument ends up on top. assertContains then checks the iterator from top to bottom. The empty
 * cases differ by operation: pop and peek must throw EmptyStackException, while pushDown must
 * throw NoSuchElementException.
 */
package at.jku.ssw.stack.test;

import at.jku.ssw.Iterator;
import at.jku.ssw.stack.Stack;

import java.util.EmptyStackException;
import java.util.NoSuchElementException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public abstract class StackTest {

  protected abstract Stack createStack();

  protected Stack createStack(Object... objects) {
    Stack stack = createStack();
    pushValues(stack, objects);
    return stack;
  }

  protected void pushValues(Stack stack, Object... objects) {
    for (Object o : objects)
      stack.push(o);
  }

  /**
   * The iteration must yield exactly the given objects in order. Extra elements overrun objects[]
   * and throw, and missing ones fail the length check.
   */
  protected void assertContains(Stack stack, Object... objects) {
    Iterator it = stack.iterator();
    int i = 0;
    while (it.hasNext()) {
      Assert.assertEquals(objects[i++], it.next());
    }

    Assert.assertEquals(objects.length, i);
  }


  @Rule
  public ExpectedException thrown = ExpectedException.none();

  @Test
  public void testPush() {
    Stack stack = createStack(1, 5, 7);
    // After pushing 1, 5, 7 the top is 7, so iteration must run 7, 5, 1.
    assertContains(stack, 7, 5, 1);
  }

  @Test
  public void testPop() {
    Stack stack = createStack(1, 5, 7);

    Assert.assertEquals(7, stack.pop());
    Assert.assertEquals(5, stack.pop());
    Assert.assertEquals(1, stack.pop());
    Assert.assertEquals(0L, stack.size());

    thrown.expect(EmptyStackException.class);
    stack.pop();
  }

  @Test
  public void testPeek() {
    Stack stack = createStack(1, 5, 7);

    Assert.assertEquals(7, stack.peek());
    Assert.assertEquals(7, stack.peek());
    Assert.assertEquals(3L, stack.size());
  }
  
  @Test
  public void testPeekEmpty() {
    Stack stack = createStack();

    thrown.expect(EmptyStackException.class);
    stack.peek();
  }

  @Test
  public void testPushDown() {
    Stack stack = createStack(1, 5, 7);

    stack.pushDown();
    // Before the call the order is 7, 5, 1 from the top. pushDown moves 7 to the bottom, leaving
    // 5, 1, 7.
    assertContains(stack, 5, 1, 7);
  }
  
  @Test
  public void testPushDownEmpty() {
    Stack stack = createStack();

    // pushDown on an empty stack must throw NoSuchElementException, not the EmptyStackException
    // that pop and peek throw.
    thrown.expect(NoSuchElementException.class);
    stack.pushDown();
  }
  
  @Test
  public void testPushDownSingle() {
    // With one element, pushDown must leave the stack unchanged rather than fail.
    Stack stack = createStack(1);

    stack.pushDown();
    assertContains(stack, 1);
  }

  @Test
  public void testReverse() {
    Stack stack = createStack(1, 5, 7);

    stack.reverse();
    // Reversing 7, 5, 1 (top first) must make 1 the top, so iteration yields 1, 5, 7.
    assertContains(stack, 1, 5, 7);
  }

}
