package at.jku.ssw;

public class ArrayQueue extends Queue {
	private static final int MAX_SIZE = 100;
	private Object[] queue = new Object[MAX_SIZE];
	private int count;
	private int head;
	private int tail;
	
//synchrones sequentielles Abfertigen der Warteschlange
	@Override
	public Object take(){
		if (count > 0) {
			Object value = queue[head];
			// Wraps to slot 0 after the last slot, e.g. head 99 becomes 0 with 100 slots, so freed
			// slots are reused circularly.
			head = (head + 1) % queue.length;
			count--;
			return value;
		}
		return null;
	}
	
	@Override
	public Object peek() {
		if (count > 0) {
			return queue[head];
		}
		return null;
	}

	@Override
	public Iterator iterator() {
		/*
		 * Vorsicht! Iterator muss Kopie von werten verwalten
		 */
		return new ArrayQueueIterator(queue.clone(), head, count);
	}

	@Override
	public void put(Object value) {
		// Fullness is judged by count, because head and tail point to the same slot both when
		// empty and when full.
		if (count == queue.length) {
			throw new IllegalStateException();
		}
		queue[tail] = value;
		tail = (tail + 1) % queue.length;
		count++;
	}

	@Override
	public int size() {
		/*
		 * Vorsicht! race condition...
		 * mehr als ein producer/consumer (thread), der auf take/put zugreift?
		 * behandeln Sie die Nebenlaeufigkeit
		 */
		return count;
	}
}
