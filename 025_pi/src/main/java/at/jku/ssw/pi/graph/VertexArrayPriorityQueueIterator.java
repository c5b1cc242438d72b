/*
 * Yields vertices in priority order by polling its own queue, which is built on a copied array, so
 * the original queue keeps its elements.
 */
package at.jku.ssw.pi.graph;

import at.jku.ssw.pi.list.Iterator;

import java.util.Comparator;

public class VertexArrayPriorityQueueIterator extends Iterator {
	private VertexArrayPriorityQueue priorityQueue;
	
	VertexArrayPriorityQueueIterator(Comparator<Vertex> comparator, Vertex[] values) {
		this.priorityQueue = new VertexArrayPriorityQueue(comparator, values);
	}
	
	@Override
	public boolean hasNext() {
		if(priorityQueue.size()>0)
			return true;
		return false;
	}

	@Override
	public Object next() {
		return priorityQueue.poll();
	}
}
