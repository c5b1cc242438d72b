/*
 * Abstract contract for an object queue; the tests expect FIFO order, with peekLast returning the
 * newest element.
 */
package at.jku.ssw.queue;

import at.jku.ssw.Iterator;

public abstract class Queue {

  public abstract void push(Object value);

  public abstract Object take();

  public abstract Object peek();

  public abstract Object peekLast();

  public abstract int size();

  public abstract Iterator iterator();

}
