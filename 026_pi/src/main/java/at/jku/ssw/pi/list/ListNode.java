package at.jku.ssw.pi.list;

/**
 * Node einer einfach/doppel-verknuepften Liste.
 */
public class ListNode {
	
	/**
	 * Stored element; the no-argument constructor leaves it null.
	 */
	public Object value;
	
	/** Auf den naechsten Node. */
	public ListNode next;
	
	/** Auf den vorigen Node. */
	public ListNode prev;
	
	public ListNode() {
		value = null;
	}

	public ListNode(Object value) {
		this.value = value;
	}

}
