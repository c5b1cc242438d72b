/*
 * Binary heap of vertices kept 1-based in a growing array, with slot 0 unused. The comparator sets
 * the order, and the vertex it ranks highest sits in slot 1. offer, poll, remove and
 * upHeap(Vertex) restore heap order through the private upHeap and downHeap. Iteration polls a
 * copy, so the queue's own contents stay in place.
 */
package at.jku.ssw.pi.graph;

import at.jku.ssw.pi.list.Iterator;
import at.jku.ssw.pi.dot.DotMaker;

import java.util.Arrays;
import java.util.Comparator;

public class VertexArrayPriorityQueue extends VertexPriorityQueue {
	private final Comparator<Vertex> comparator;
	private Vertex[] values;
	/**
	 * Next free slot; it starts at 1, so size is count - 1.
	 */
	private int count;

	public VertexArrayPriorityQueue(Comparator<Vertex> comparator) {
		this.comparator = comparator;
		clear();
	}

	/**
	 * Wraps an existing 1-based array, slot 0 included; the iterator uses it with a copy of this
	 * heap's array.
	 */
	VertexArrayPriorityQueue(Comparator<Vertex> comparator, Vertex[] values) {
		this.comparator = comparator;

		this.values = values;
		this.count = values.length;
	}

	@Override
	public void offer(Vertex value) {
		if (value == null)
			throw new IllegalArgumentException();
		if (count == values.length)
			values = Arrays.copyOf(values, values.length * 2);

		values[count++] = value;
		upHeap(count - 1);
	}

	private void upHeap(int pos) {
		// Stops at slot 1; the parent of pos is pos/2, so slot 5 is compared with slot 2.
		while (pos > 1 && comparator.compare(values[pos], values[pos / 2]) > 0) {
			Vertex swap = values[pos / 2];
			values[pos / 2] = values[pos];
			values[pos] = swap;
			pos /= 2;
		}
	}
	
	@Override
	public void upHeap(Vertex v) {
		if (v == null)
			throw new IllegalArgumentException();
		
		// Finds the slot by a linear equals search, then sifts only that slot up.
		for(int i=1;i<count;i++) {
			if (v.equals(values[i])) {
				upHeap(i);
				break;
			}
		}
	}
	
	@Override
	public boolean contains(Vertex value) {
		if (value == null)
			throw new IllegalArgumentException();

		return contains0(value, 1);
	}

	private boolean contains0(Vertex value, int pos) {
		if(pos >= count)
			return false;

		// A value that ranks above this node also ranks above its whole subtree, so the subtree is
		// skipped.
		if(comparator.compare(value, values[pos]) > 0)
			return false;

		if(value.equals(values[pos]))
			return true;

		if (contains0(value, 2*pos) || contains0(value, 2*pos+1))
			return true;
		
		return false;
	}

	@Override
	public Vertex poll() {
		if (size() == 0)
			return null;

		Vertex value = values[1];
		// The last element moves into the root and sinks back down.
		values[1] = values[--count];
		downHeap(1);
		return value;
	}

	private void downHeap(int pos) {
		while (2 * pos < count) {
			int son = 2 * pos;
			// Picks the higher-ranked of the two children.
			if (son + 1 < count && comparator.compare(values[son], values[son + 1]) < 0)
				son = son + 1;
			if (comparator.compare(values[son], values[pos]) >= 0) {
				Vertex swap = values[pos];
				values[pos] = values[son];
				values[son] = swap;
				pos = son;
			} else
				break;
		}
	}

	@Override
	public int size() {
		return count - 1;
	}

	@Override
	public Iterator iterator() {
		return new VertexArrayPriorityQueueIterator(comparator, Arrays.copyOf(values, count));
	}

	@Override
	public void clear() {
		values = new Vertex[1];
		count = 1;
	}

	@Override
	public Vertex peek() {
		if (size() == 0)
			return null;

		return values[1];
	}

	@Override
	public boolean remove(Vertex v) {
		if (v == null)
			throw new IllegalArgumentException();
		
		for(int i=1;i<count;i++) {
			if(v.equals(values[i])) {
				// The last element fills the gap and may need to move either way, so both sifts
				// run.
				values[i]=values[--count];
				downHeap(i);
				upHeap(i);
				return true;
			}
		}
		return false;
	}

	public String makeDot() {
		return DotMaker.makeDotForHeap(Arrays.copyOf(values, count));
	}
	
	public void print() {
		Iterator it = iterator();
		while(it.hasNext()) {
			System.out.print(" "+vertexToString((Vertex)it.next()));
		}
		System.out.println();
	}
	
	/**
	 * Appends minWeight or distance plus dad's char, depending on the comparator type, for example
	 * (B,3/A).
	 */
	private String vertexToString(Vertex v) {
		String s = "("+v.value;
		if(v.dad!=null) {
			if(comparator instanceof MinWeightVertexComparator)
				s+=String.format(",%d/%s", v.minWeight, v.dad.value);
			else if(comparator instanceof DistanceVertexComparator)
				s+=String.format(",%d/%s", v.distance, v.dad.value);
		}
		return s+")";
	}
}
