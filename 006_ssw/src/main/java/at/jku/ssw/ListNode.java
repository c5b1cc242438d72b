/*
 * A doubly linked node holding one value with next and prev links.
 */
package at.jku.ssw;

public class ListNode {

	public Object value;
	public ListNode next;
	public ListNode prev;

	public ListNode() {
		this.value = null;
	}

	public ListNode(Object o) {
		this.value = o;
	}

}
