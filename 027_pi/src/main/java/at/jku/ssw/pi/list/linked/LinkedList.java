/*
 * A doubly linked list that keeps head, tail and a size counter, and updates all three on every
 * insert and remove. Work at the end goes through insertLast and removeLast, which touch tail
 * directly. Positional calls walk forward from head and then relink the prev and next fields of
 * the neighbours.
 */
package at.jku.ssw.pi.list.linked;

import at.jku.ssw.pi.list.Iterator;
import at.jku.ssw.pi.list.List;
import at.jku.ssw.pi.list.ListNode;

import java.lang.reflect.Array;
import java.util.Objects;

public class LinkedList extends List {

	private ListNode head = null;

	private ListNode tail = null;

	private int size = 0;

	@Override
	public Object get(int index) {
		if (index < 0) throw new IndexOutOfBoundsException();
		ListNode p = head;
		int pos = 0;
		while (p != null && pos < index) {
			pos += 1;
			p = p.next;
		}

		// A negative index is rejected above. An index past the end makes the walk run off the
		// list, leaving p null, so it is rejected here.
		if (p != null) {
			return p.value;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int indexOf(Object value) {
		int index = 0;
		ListNode p = head;
		while (p != null) {
			if (Objects.equals(p.value, value)) return index;
			index += 1;
			p = p.next;
		}

		return -1;
	}

	@Override
	public int size() {
		return this.size;
	}

	@Override
	public Object remove(int index) {
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException();
		// The last element is handed to removeLast, which moves tail. For size 3, index 2 goes
		// there, so the code below always has a non-null p.next.
		if (index == size - 1) return removeLast();
		int at = 0;
		ListNode p = head;
		while (at < index) {
			at += 1;
			p = p.next;
		}

		p.next.prev = p.prev;
		if (head == p) head = p.next;
		else p.prev.next = p.next;
		size -= 1;
		return p.value;
	}

	@Override
	public Iterator iterator() {
		// Iteriert ueber eine Kopie der Liste
		final LinkedList copy = new LinkedList();
		ListNode p = head;
		while (p != null) {
			copy.insertLast(p.value);
			p = p.next;
		}
		return new LinkedListIterator(copy.head);
	}

	public Object[] toArray(Object[] array) {
		Object[] result = array;
		int size = size();
		// A new array of the same component type is made only when the given one is too short. A
		// longer array keeps its entries after position size-1.
		if (size > result.length) {
			result = (Object[]) Array.newInstance(
					array.getClass().getComponentType(), size);
		}

		int index = 0;
		Iterator it = iterator();
		while (it.hasNext())
			result[index++] = it.next();
		return result;
	}

	@Override
	public void insert(int index, Object value) {
		if (index < 0 || index > size()) throw new IndexOutOfBoundsException();
		// Appending covers the empty list too, so past this point head and tail are set and p is
		// found.
		if (index == size) {
			insertLast(value);
			return;
		}

		assert (tail != null);
		assert (head != null);
		ListNode p = head;
		ListNode n = new ListNode(value);
		int pos = 0;
		while (p != null && pos < index) {
			pos += 1;
			p = p.next;
		}
		assert (p != null);
		// A null prev means p is the head, so the new node takes its place as head.
		if (p.prev != null) p.prev.next = n;
		else head = n;
		n.prev = p.prev;
		n.next = p;
		p.prev = n;
		size += 1;
	}

	@Override
	public void insertLast(Object value) {
		ListNode n = new ListNode(value);
		if (tail != null) tail.next = n;
		else head = n;
		n.prev = tail;
		tail = n;
		size += 1;
	}

	@Override
	public Object removeLast() {
		// An empty list yields null instead of throwing.
		if (tail == null) return null;
		Object value = tail.value;
		tail = tail.prev;
		if (tail != null) tail.next = null;
		else head = null;
		size -= 1;
		return value;
	}

	@Override
	public int lastIndexOf(Object value) {
		// The search walks backward from tail, counting down from size-1, so the first match is
		// the highest index.
		int idx = size() - 1;
		ListNode p = tail;
		while (p != null) {
			if (Objects.equals(p.value, value)) return idx;
			idx -= 1;
			p = p.prev;
		}
		return -1;
	}

	@Override
	public ListNode getHead() {
		return head;
	}
}
