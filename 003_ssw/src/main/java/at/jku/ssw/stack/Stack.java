/*
 * Abstract contract for an object stack; the tests expect LIFO order, top-first iteration, and
 * pushDown moving top to bottom.
 */
package at.jku.ssw.stack;

import at.jku.ssw.Iterator;

public abstract class Stack {

  public abstract void push(Object value);

  public abstract Object pop();

  public abstract Object peek();
  
  public abstract void pushDown();

  public abstract int size();

  public abstract Iterator iterator();

  public abstract void reverse();

}
