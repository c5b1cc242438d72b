/*
 * Reads count slots of a ring array starting at head, wrapping at the array end, without removing
 * anything.
 */
package at.jku.ssw.pi.queue;

import at.jku.ssw.pi.list.Iterator;

public class ArrayQueueIterator extends Iterator {
	private Object[] queue;
	private int head;
	private int count;

	public ArrayQueueIterator(Object[] queue, int head, int count) {
		this.queue = queue;
		this.head = head;
		this.count = count;
	}
	
	@Override
	public boolean hasNext() {
		if(count>0)
		    return true;
		else
		    return false;
	}

	@Override
	public Object next() {
		Object value = queue[head];
		// For example, head 99 in a 100-slot array moves to 0.
		head = (head+1) % queue.length;
	    count--;
	    return value;
	    
	}

}
