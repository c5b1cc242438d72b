/*
 * Yields elements in priority order by repeatedly taking the top of the queue it holds, which
 * empties that queue.
 */
package at.jku.ssw.heap.impl;

import at.jku.ssw.Iterator;

public class ArrayPriorityQueueIterator extends Iterator {
	private ArrayPriorityQueue privateQueue;

	/**
	 * Callers must pass a copy, as iterator() does via clone().
	 */
	ArrayPriorityQueueIterator(ArrayPriorityQueue queueCopy) {
		privateQueue = queueCopy;
	}

	@Override
	public boolean hasNext() {
		return privateQueue.size() > 0;
	}

	@Override
	public Object next() {
		return privateQueue.take();
	}

}
