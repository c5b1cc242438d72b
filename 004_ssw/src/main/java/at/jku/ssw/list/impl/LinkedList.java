/*
 * Keeps a doubly linked chain of ListNode objects from head to tail, plus an element count that
 * every insert and remove updates along with the links. Positional methods walk from head and
 * count steps. Appending and removing at the end go straight through tail, and insert and remove
 * hand their last-position cases to those methods. toString and toArray read the elements through
 * iterator(), which walks a copied chain.
 */
package at.jku.ssw.list.impl;

import at.jku.ssw.Iterator;
import at.jku.ssw.list.List;
import at.jku.ssw.list.ListNode;

import java.lang.reflect.Array;
import java.util.Objects;

public class LinkedList extends List {

  private ListNode head = null;
  private ListNode tail = null;
  private int size = 0;

  /**
   * Walks at most index steps from head; a negative index or one past the end (p runs out to null)
   * throws, so get(3) on a two-element list fails.
   */
  @Override
  public Object get(int index) {
    if (index < 0) {
      throw new IndexOutOfBoundsException();
    }
    int pos = 0;
    ListNode p = head;
    while (p != null && pos < index) {
      pos++;
      p = p.next;
    }
    if (p != null) {
      return p.value;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Scans from head and returns the first position whose value equals the argument by
   * Objects.equals, so null can be searched for; -1 when absent.
   */
  @Override
  public int indexOf(Object value) {
    int index = 0;
    ListNode p = head;
    while (p != null) {
      if (Objects.equals(p.value, value)) {
        return index;
      } else {
        index++;
        p = p.next;
      }
    }
    return -1;
  }

  @Override
  public int size() {
    return size;
  }

  /**
   * Bounds use size, so an empty list always throws here and the removeLast branch never sees a
   * null tail.
   */
  @Override
  public Object remove(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException();
    }
    // The last node is handed to removeLast, so the loop below only reaches nodes that have a
    // successor, and p.next.prev is never null.
    if (index == size - 1)
      return removeLast();
    int at = 0;
    ListNode p = head;
    while (at < index) {
      at++;
      p = p.next;
    }
    p.next.prev = p.prev;
    // Removing the first node moves head instead of relinking a predecessor, since head has no
    // prev.
    if (head == p) {
      head = p.next;
    } else {
      p.prev.next = p.next;
    }
    size--;
    return p.value;
  }

  /**
   * Copies every value into a fresh LinkedList and iterates that chain, so later inserts or
   * removes on this list do not change what the iterator walks; the values themselves are shared,
   * not cloned.
   */
  @Override
  public Iterator iterator() {
    LinkedList copy = new LinkedList();
    ListNode p = head;
    while (p != null) {
      copy.insertLast(p.value);
      p = p.next;
    }
    return new LinkedListIterator(copy.head);
  }

  /**
   * index may equal size, which appends; for example, insert(0, x) on an empty list becomes
   * insertLast(x).
   */
  @Override
  public void insert(int index, Object value) {
    if (index < 0 || index > size()) {
      throw new IndexOutOfBoundsException();
    }
    if (index == size) {
      insertLast(value);
      return;
    }
    // Past the append case, the list holds at least one node and index < size, so the walk below
    // stops on an existing node.
    assert tail != null;
    assert head != null;

    ListNode n;
    ListNode p = head;
    n = new ListNode(value);

    int idx = 0;
    while (p != null && idx < index) {
      idx++;
      p = p.next;
    }
    assert p != null;
    // The new node goes before p; with no predecessor (index 0), it becomes the new head.
    if (p.prev != null) {
      p.prev.next = n;
    } else {
      head = n;
    }

    n.prev = p.prev;
    n.next = p;
    p.prev = n;
    size++;
  }

  @Override
  public void insertLast(Object value) {
    ListNode n;
    n = new ListNode(value);
    if (tail != null) {
      tail.next = n;
    } else {
      head = n;
    }
    n.prev = tail;
    tail = n;
    size++;
  }

  /**
   * On an empty list, returns null rather than throwing; otherwise tail steps back, and once the
   * chain is empty, head is cleared too.
   */
  @Override
  public Object removeLast() {
    if (tail == null) {
      return null;
    }
    Object value = tail.value;
    tail = tail.prev;
    if (tail != null) {
      tail.next = null;
    } else {
      head = null;
    }
    size--;
    return value;
  }

  /**
   * Scans backward from tail with idx starting at size - 1, so it returns the highest matching
   * position, or -1.
   */
  @Override
  public int lastIndexOf(Object value) {
    int idx = size() - 1;
    ListNode p = tail;

    while (p != null) {
      if (Objects.equals(p.value, value)) {
        return idx;
      } else {
        idx--;
        p = p.prev;
      }
    }
    return -1;
  }

  @Override
  public String toString() {
    if (size() == 0) {
      return "[]";
    }
    StringBuilder buf = new StringBuilder();

    buf.append('[');
    Iterator it = iterator();
    assert it.hasNext();
    buf.append(it.next()); // avoid leading ", "
    while (it.hasNext()) {
      buf.append(", ").append(it.next());
    }
    buf.append(']');
    return buf.toString();
  }

  /**
   * Fills the given array when it is large enough, leaving any slots past size untouched;
   * otherwise it allocates one of the same component type, for example length 3 for a 3-element
   * list passed a length-2 array.
   */
  public Object[] toArray(Object[] array) {
    int size = size();
    Object[] result = array;
    if (size > result.length) {
      result =
          (Object[])
              Array.newInstance(array.getClass().getComponentType(), size);
    }

    Iterator it = iterator();
    int index = 0;
    while (it.hasNext()) {
      result[index++] = it.next();
    }
    return result;
  }
}
