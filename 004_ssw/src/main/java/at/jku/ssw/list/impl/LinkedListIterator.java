/*
 * Walks a chain of list nodes from a given head, returning each node's value in turn and throwing
 * NoSuchElementException once the chain ends.
 */
package at.jku.ssw.list.impl;

import at.jku.ssw.Iterator;
import at.jku.ssw.list.ListNode;

import java.util.NoSuchElementException;

public class LinkedListIterator extends Iterator {

  private ListNode p;

  LinkedListIterator(ListNode head) {
    p = head;
  }

  @Override
  public boolean hasNext() {
    return p != null;
  }

  @Override
  public Object next() {
    if (p == null) {
      throw new NoSuchElementException();
    }
    Object value = p.value;
    p = p.next;
    return value;
  }
}
