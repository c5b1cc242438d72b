/*
 * Steps through a chain of Node objects from the given head, returning each char once.
 */
package at.jku.ssw;

public class LinkedListIterator extends Iterator {

	private Node p;
	private Node head;

	LinkedListIterator(Node head) {

		this.head = head;
		p = head;
	}

	@Override
	public boolean hasNext() {

		return p != null;
	}

	@Override
	public char next() {

		char result = p.value;
		p = p.next;
		return result;

	}
}
