/*
 * Walks a node chain from a given head, returning each node's value and then following next until
 * a null link.
 */
package at.jku.ssw.pi.list.linked;

import at.jku.ssw.pi.list.Iterator;
import at.jku.ssw.pi.list.ListNode;

public class LinkedListIterator extends Iterator {

	private ListNode node;

	LinkedListIterator(ListNode head) {
		this.node = head;
	}

	@Override
	public boolean hasNext() {
		return node != null;
	}

	@Override
	public Object next() {
		Object value = node.value;
		node = node.next;
		return value;
	}
}
