/*
 * Returns vertices in priority order by polling a queue built over the copied heap array.
 */
package at.jku.ssw;

import java.util.Comparator;

public class VertexArrayPriorityQueueIterator extends Iterator {
		
	private VertexArrayPriorityQueue priorityQueue;

	VertexArrayPriorityQueueIterator(Comparator comparator, Vertex[] values) {		
		// Slot 0 is unused; size() is length minus one.
		priorityQueue = new VertexArrayPriorityQueue(comparator, values);
	}
	
	@Override
	public boolean hasNext() {
		return priorityQueue.size() > 0;
	}

	@Override
	public Object next() {		
		return priorityQueue.poll();
	}

}
