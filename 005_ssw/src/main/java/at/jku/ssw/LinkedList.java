/*
 * Singly linked char list that keeps only a head pointer. Each operation walks from head, so size
 * is counted rather than stored, and positions out of range raise NoSuchElementException.
 */
package at.jku.ssw;

import java.util.NoSuchElementException;

public class LinkedList extends List {

	private Node head = null;

	@Override
	public void add(char value) {

		add(size(), value);
	}

	@Override
	public void add(int pos, char value) {

		int index = 0;
		Node p = head;
		Node pred = null;
		// Stops at pos or at the end; pos equal to size still matches, so appending works, while
		// negative or larger positions throw.
		while (p != null && index < pos) {
			index++;
			pred = p;
			p = p.next;
		}
		if (index == pos) {
			Node newNode = new Node(value);
			newNode.next = p;
			if (pred == null) {
				head = newNode; // p == head
			} else {
				pred.next = newNode;
			}
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public char get(int pos) {

		if (pos < 0) {
			throw new NoSuchElementException();
		}
		Node p = head;
		int index = 0;
		while (p != null && index < pos) {
			index++;
			p = p.next;
		}
		if (p != null) {
			return p.value;
		}
		throw new NoSuchElementException();
	}

	@Override
	public char remove(int pos) {

		int index = 0;
		Node p = head;
		Node pred = null;
		while (p != null && index < pos) {
			index++;
			pred = p;
			p = p.next;
		}
		
		// Also requires p != null, since pos equal to size reaches the end without finding an
		// element.
		if (index == pos && p != null) {
			if (pred == null) {
				head = head.next;
			} else {
				pred.next = p.next;
			}
			return p.value;
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public int indexOf(char value) {

		int index = 0;
		Node p = head;
		while (p != null) {
			if (p.value == value) {
				return index;
			}
			index++;
			p = p.next;
		}
		return -1;
	}

	@Override
	public int size() {

		int s = 0;
		Node p = head;
		while (p != null) {
			s++;
			p = p.next;
		}
		return s;
	}

	@Override
	public Iterator iterator() {

		// make copy for iterator
		LinkedList l = new LinkedList();
		Node p = head;
		while (p != null) {
			l.add(p.value);
			p = p.next;
		}

		// The iterator walks a copy, so later changes to this list do not affect it.
		return new LinkedListIterator(l.head);
	}

}
