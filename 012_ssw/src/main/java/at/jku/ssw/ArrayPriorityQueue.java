/*
 * Keeps objects in a binary max-heap stored in an array from index 1, so the parent of slot i is
 * i/2 and its children are 2i and 2i+1. The comparator decides which element counts as largest,
 * and that element sits at the root. offer and poll restore heap order with upHeap and downHeap,
 * while remove sifts in both directions. Iteration polls a copy made by clone, leaving this queue
 * unchanged.
 */
package at.jku.ssw;

import java.util.Arrays;
import java.util.Comparator;

public class ArrayPriorityQueue extends PriorityQueue implements Cloneable {
	private final Comparator comparator;

	private Object[] values;

	/**
	 * Next free slot, one more than the number of elements because slot 0 is never used; clear
	 * sets it to 1, so size returns count - 1.
	 */
	private int count;

	public ArrayPriorityQueue(Comparator cmp) {
		comparator = cmp;
		clear();
	}

	private ArrayPriorityQueue(ArrayPriorityQueue other) {
		comparator = other.comparator;
		values = Arrays.copyOf(other.values, other.values.length);
		count = other.count;
	}

	@Override
	public void offer(Object value) {
		if (value == null)
			throw new IllegalArgumentException();

		// Capacity doubles when full: after clear the array has length 1, so the first offer grows
		// it to 2 and stores at index 1.
		if (count == values.length)
			values = Arrays.copyOf(values, values.length * 2);

		values[count++] = value;

		upHeap(count - 1);
	}

	private void upHeap(int pos) {
		// Stops at the root, slot 1; e.g. slot 5 is compared with its parent in slot 2 and swapped
		// while it is larger.
		while (pos > 1 && comparator.compare(values[pos], values[pos / 2]) > 0) {
			Object swap = values[pos / 2];
			values[pos / 2] = values[pos];
			values[pos] = swap;

			pos /= 2;
		}
	}

	@Override
	public boolean contains(Object value) {
		if (value == null)
			throw new IllegalArgumentException();

		return contains0(value, 1);
	}

	private boolean contains0(Object value, int pos) {
		if (pos >= count)
			return false;
		int result = comparator.compare(value, values[pos]);

		// In a max-heap nothing below a node is larger than it, so a value greater than this node
		// cannot be in its subtree and the search ends there; a comparator result of 0 counts as
		// found.
		if (result < 0)
			return contains0(value, 2 * pos) || contains0(value, 2 * pos + 1);
		if (result > 0)
			return false;
		return true;

	}

	@Override
	public Object poll() {
		if (size() == 0)
			return null;

		Object value = values[1];

		// The last element replaces the root and sinks; with one element, count drops to 1 and
		// downHeap returns at once.
		values[1] = values[--count];

		downHeap(1);

		return value;
	}

	private void downHeap(int pos) {
		while (true) {
			int son = 2 * pos;
			if (son >= count)
				return; // kein nachfolger

			if (son + 1 < count && comparator.compare(values[son], values[son + 1]) < 0)
				son++;

			// Swaps even on equal keys, moving the sinking element below its larger or equal
			// child.
			if (comparator.compare(values[son], values[pos]) >= 0) {
				Object swap = values[pos];
				values[pos] = values[son];
				values[son] = swap;

				pos = son;
				continue;
			}

			return;
		}
	}

	@Override
	public int size() {
		return count - 1;
	}

	@Override
	protected ArrayPriorityQueue clone() {
		return new ArrayPriorityQueue(this);
	}

	@Override
	public Iterator iterator() {
		// Polling the clone's own array copy drains the iterator without touching this queue.
		return new ArrayPriorityQueueIterator(clone());
	}

	@Override
	public void clear() {
		values = new Object[1];
		count = 1;
	}

	@Override
	public Object peek() {
		if (size() == 0)
			return null;
		return values[1];
	}

	@Override
	public boolean remove(Object value) {
		if (value == null)
			throw new IllegalArgumentException();

		// Matches by equals over every slot, unlike contains, which uses the comparator.
		for (int i = 1; i < count; i++) {
			if (value.equals(values[i])) {
				// The last element fills the hole and may be larger or smaller than its new
				// neighbours, so it is sifted down and then up.
				values[i] = values[--count];
				downHeap(i);
				upHeap(i);
				return true;
			}
		}

		return false;
	}

	public String makeDot() {
		// Passes only the used prefix, including the empty slot 0.
		return DotMaker.makeDotForHeap(Arrays.copyOf(values, count));
	}
}
