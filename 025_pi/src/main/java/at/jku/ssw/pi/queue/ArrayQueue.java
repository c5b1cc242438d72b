/*
 * FIFO queue with a fixed capacity of 100 slots used as a ring: head and tail wrap modulo the
 * array length, and count tells a full queue from an empty one.
 */
package at.jku.ssw.pi.queue;

import at.jku.ssw.pi.list.Iterator;

public class ArrayQueue extends Queue {
	private static final int MAX_SIZE = 100;
	private Object[] queue = new Object[MAX_SIZE];
	private int count;
	private int head;
	private int tail;

	@Override
	public Object take() {
		// An empty queue returns null.
		if(count>0) {
		    Object value = queue[head];
		    head = (head+1) % queue.length;
		    count--;
		    return value;
		}
		else
		    return null;
	}

	@Override
	public Object peek() {
		if(count>0) {
		    return queue[head];
		}
		else
		    return null;
	}

	@Override
	public Iterator iterator() {
		// The iterator shares this array and takes a snapshot of head and count.
		return new ArrayQueueIterator(queue, head, count);
	}

	@Override
	public void put(Object value) {
		if(count == queue.length)
			throw new IllegalStateException();
		queue[tail] = value;
		tail = (tail+1) % queue.length;
		count++;
	}

	@Override
	public int size() {
		return count;
	}

}
