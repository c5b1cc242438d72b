/*
 * Yields queue elements in FIFO order from a ring-buffer array, starting at head, for count
 * elements.
 */
package at.jku.ssw;

public class ArrayQueueIterator extends Iterator {
	private Object[] queue;
	private int head;
	private int count;
	
	public ArrayQueueIterator(Object[] queue, int head, int count) {
		super();
		this.queue = queue;
		this.head = head;
		this.count = count;
	}

	@Override
	public boolean hasNext() {
		return count > 0;
	}

	@Override
	public Object next() {
		Object value = queue[head];
		// Wraps to index 0 past the last slot.
		head = (head + 1) % queue.length;
		count--;
		return value;
	}

}
