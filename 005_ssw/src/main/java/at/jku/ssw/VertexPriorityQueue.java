package at.jku.ssw;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;

public class VertexPriorityQueue {

	private final Comparator comparator;
	private Vertex[] values;
	private int count;


	public static VertexPriorityQueue createMinWeightPriorityQueue() {
		return new VertexPriorityQueue(new MinWeightComparator());
	}

	public static VertexPriorityQueue createDistancePriorityQueue() {
		return new VertexPriorityQueue(new DistanceComparator());
	}

	private VertexPriorityQueue(Comparator comparator) {
		this.comparator = comparator;
		// Slot 0 is never used: the root sits at index 1, the parent of i is i/2 and its children
		// are 2i and 2i+1. count is one past the last used index, so an empty queue has count 1.
		values = new Vertex[1];
		count = 1;
	}

	private VertexPriorityQueue(Comparator comparator, Vertex[] values, int count) {
		this.comparator = comparator;
		this.values = values;
		this.count = count;
	}

	/**
	 * Insert vertex into queue.
	 */
	public int offer(Vertex x) {
		// Capacity doubles from 1: the first offer grows the array to 2, later ones to 4, 8 and so
		// on.
		if (count == values.length) {
			// resize array (double its length)
			values = Arrays.copyOf(values, values.length * 2);
		}
		x.heapPos = count; // new Vertex is at end of array
		values[count++] = x;
		return upHeap(count - 1);
	}

	/**
	 * Moves Vertex at given heapPos upward to position it at its correct position.
	 *
	 * @param heapPos heapPos of Vertex to start moving upwards from
	 * @return updated heapPos of Vertex after moving it upwards
	 */
	public int upHeap(int heapPos) {
		int result = heapPos;
		// A positive compare means higher priority, so the vertex rises while it beats its parent.
		// For example, from index 5 it is compared with 2, then with 1.
		while (heapPos > 1 && comparator.compare(values[heapPos], values[heapPos / 2]) > 0) {
			Vertex tmp = values[heapPos / 2];
			values[heapPos / 2] = values[heapPos];
			values[heapPos / 2].heapPos = heapPos / 2;
			values[heapPos] = tmp;
			values[heapPos].heapPos = heapPos;
			result = heapPos / 2;
			heapPos = heapPos / 2;
		}
		return result;
	}

	/**
	 * Deletes the Vertex with the highest priority according to the given Comparator from the Queue.
	 *
	 * @return a reference to the Vertex with the highest priority according to the given Comparator.
	 * @throws NoSuchElementException when the Queue is empty, this exception gets thrown.
	 */
	public Vertex poll() {
		if (count == 1) {
			// heap is empty
			throw new NoSuchElementException();
		}
		Vertex x = values[1];
		// With one vertex left, count drops to 1 and the vertex is copied onto itself. downHeap
		// then stops at once.
		values[1] = values[--count]; // move last Vertex in array to beginning and decrement count
		values[1].heapPos = 1; // this is now at first position
		downHeap(1);
		// set heapPos of removed Vertex to 0 to mark that it has been removed from the PriorityQueue
		x.heapPos = 0;
		return x;
	}

	/**
	 * Downheap operation is required by poll() after moving the last Vertex to the top of the heap. This
	 * method moves this Vertex down to its correct position in the Binary Tree.
	 *
	 * @param heapPos heapPos of Vertex to start moving downwards from
	 */
	private void downHeap(int heapPos) {
		while (true) {
			int maxChild = 2 * heapPos;
			// No left child within the used range 1..count-1 means the vertex is a leaf.
			if (maxChild >= count) {
				break;
			}
			if (maxChild + 1 < count && comparator.compare(values[maxChild + 1], values[maxChild]) > 0) {
				maxChild++;
			}
			// Equal priority still swaps. Only a strictly lower-priority child stops the descent.
			if (comparator.compare(values[maxChild], values[heapPos]) < 0) {
				break;
			}
			Vertex tmp = values[heapPos];
			values[heapPos] = values[maxChild];
			values[heapPos].heapPos = heapPos;
			values[maxChild] = tmp;
			values[maxChild].heapPos = maxChild;
			heapPos = maxChild;
		}
	}


	/**
	 * Returns the amount of elements stored in the Priority Queue
	 *
	 * @return the number of elements within the Priority Queue
	 */
	public int size() {
		return count - 1;
	}

	String makeDot() {
		// The array passed still starts with the unused slot 0.
		return DotMaker.makeDotForHeap(Arrays.copyOf(values, count));
	}

	Iterator iterator() {
		return new Iterator();
	}

	public void print() {
		Iterator iter = iterator();
		while (iter.hasNext()) {
			System.out.print(" " + vertexToString((Vertex) iter.next()));
		}
		System.out.println();
	}



	class Iterator {
		VertexPriorityQueue heap;

		Iterator() {
			// iterate over a copy of the heap so the queue itself is not modified
			heap = new VertexPriorityQueue(comparator, Arrays.copyOf(values, values.length), count);
		}

		boolean hasNext() {
			return heap.size() > 0;
		}

		Object next() {
			Object next = heap.poll();
			// the copy shares the vertices: give them back their positions in this queue
			for (int i = 1; i < count; i++) values[i].heapPos = i;
			return next;
		}
	}

	private String vertexToString(Vertex vertex) {
		String s =  "(" + vertex.value;
		if (vertex.dad != null) {
			// Shows whichever value the comparator orders by, next to the dad's value.
			if (comparator instanceof MinWeightComparator) {
				s += String.format(",%d/%s", vertex.minWeight, vertex.dad.value);
			} else if (comparator instanceof DistanceComparator) {
				s += String.format(",%d/%s", vertex.distance, vertex.dad.value);
			}
		}
		return s + ")";
	}
}
