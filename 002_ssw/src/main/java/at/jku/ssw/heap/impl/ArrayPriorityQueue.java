package at.jku.ssw.heap.impl;

import at.jku.ssw.Iterator;
import at.jku.ssw.queue.PriorityQueue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;

/**
 * Binary heap stored from index 1, so node i has children 2i and 2i+1 and parent i/2 (node 3:
 * children 6 and 7). The comparator's greatest element sits at index 1.
 */
public class ArrayPriorityQueue extends PriorityQueue implements Cloneable {
	/**
	 * comparator used to decide which object should be on top respectively
	 */
	private final Comparator comparator;

	/**
	 * stores the objects
	 */
	private Object[] values;

	/**
	 * next free index; slot 0 is unused, so the number of values is count - 1
	 */
	private int count;

	public ArrayPriorityQueue(Comparator cmp) {
		comparator = cmp;
		// Slot 0 stays unused, so a length-1 array holds zero elements.
		values = new Object[1];
		count = 1;
	}

	/**
	 * just for cloning
	 */
	private ArrayPriorityQueue(final ArrayPriorityQueue other) {
		this.comparator = other.comparator;
		// Only the array is copied; the stored elements are shared with the source queue.
		this.values = Arrays.copyOf(other.values, other.values.length);
		this.count = other.count;
	}

	@Override
	protected ArrayPriorityQueue clone() {
		return new ArrayPriorityQueue(this);
	}

	@Override
	public String toString() {
		if (size() == 0)
			return "[]";

		StringBuilder sb = new StringBuilder();
		sb.append('[');

		Iterator it = iterator();
		assert it.hasNext();

		sb.append(it.next());

		while (it.hasNext()) {
			sb.append(", ");

			sb.append(it.next());
		}

		sb.append(']');

		return sb.toString();
	}

	@Override
	public void push(Object value) {
		if (value == null)
			throw new IllegalArgumentException();

		if (count == values.length)
			values = Arrays.copyOf(values, values.length * 2);

		values[count++] = value;
		upHeap(count - 1);
	}

	private void upHeap(int pos) {
		// The element rises while it compares greater than its parent, stopping at the root, index
		// 1.
		while (pos > 1 && comparator.compare(values[pos], values[pos / 2]) > 0) {
			Object swap = values[pos / 2];
			values[pos / 2] = values[pos];
			values[pos] = swap;
			pos = pos / 2;
		}
	}

	@Override
	public Object take() {
		if (size() == 0)
			throw new NoSuchElementException();

		Object value = values[1];
		// Fill the root with the last element, then sink it back into place.
		values[1] = values[--count];
		downHeap(1);

		return value;
	}

	private void downHeap(int pos) {
		while (2 * pos < count) {
			int son = 2 * pos;
			// checks if there is a right subtree or not
			if (son + 1 >= count || comparator.compare(values[son], values[son + 1]) >= 0) {
				// this is true when:
				// son + 1 >= count --> only a left subtree
				// comparator.compare(values[son], values[son + 1]) >= 0 --> the
				// left subtree is more important than the right subtree
				// so do nothing, because son is already at the postion that
				// should be swaped with pos's position
			} else {
				son = son + 1;
			}

			if (comparator.compare(values[son], values[pos]) < 0)
				break;

			Object swap = values[pos];
			values[pos] = values[son];
			values[son] = swap;

			pos = son;
		}
	}

	@Override
	public Object peek() {
		if (size() == 0)
			throw new NoSuchElementException();

		return values[1];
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
		// Children never compare greater than their parent. If value is not below this node,
		// nothing deeper can match, so the subtree is skipped.
		if (result >= 0)
			return result == 0;

		return contains0(value, 2 * pos) || contains0(value, 2 * pos + 1);
	}

	@Override
	public boolean remove(Object value) {
		if (value == null)
			throw new IllegalArgumentException();

		for (int i = 1; i < count; i++) {
			// This matches with equals, while contains matches with the comparator.
			if (value.equals(values[i])) {
				values[i] = values[--count];
				downHeap(i);
				// the moved element may also be larger than its new parent
				upHeap(i);

				return true;
			}
		}

		return false;
	}

	@Override
	public int size() {
		return count - 1;
	}

	@Override
	public Iterator iterator() {
		// The iterator drains a clone, so elements come out in priority order and this queue is
		// unchanged.
		return new ArrayPriorityQueueIterator(clone());
	}
}
