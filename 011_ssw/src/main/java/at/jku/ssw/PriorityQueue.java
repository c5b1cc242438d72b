package at.jku.ssw;

/**
 * Abstract priority queue, which manages a collection of items, based
 * on their priority. The highest priority items can be retrieved and removed
 * with the method {@link #poll()}.
 */
public abstract class PriorityQueue {
    /**
     * Insert new element into the priority queue
     * @param e new element to be inserted
     */
	public abstract  void offer(Comparable e);

    /**
     * Obtain the head of the queue, and remove it subsequently
     *
     * @return head of the queue, or null if queue is empty
     */
	public abstract  Comparable poll();

    /**
     * Obtain number of elements currently saved in the priority queue
     *
     * @return size of queue
     */
	public abstract  int size();

    /**
     * Obtain an iterator over the elements of the priority queue.
     * While the priority queue should discard elements after they are
     * retrieved with {@link #poll()}, this should not be the case for the
     * iterator.
     * Note that it is not guaranteed that iterator traverses the heap
     * in a sorted manner! This is what {@link #poll()} is used for!
     * <p>
     * When the priority queue is modified during iteration, the iterator
     * exposes a <i>unspecified</i> behavior.
     *
     * @return a iterator instance traversing over the elements of
     *      the priority queue
     */
	public  abstract  Iterator iterator();

    /**
     * Remove all elements from the priority queue
     */
	public  abstract  void clear();

    /**
     * Retrieving but not removing the head of the priority queue
     *
     * @return head of the queue, or null if the queue is empty
     */
	public abstract  Comparable peek();

    /**
     * Removes a single instance of an element from this priority queue,
     * if it is present.
     *
     * @param element element to be removed from the queue
     * @return true if the element was contained and removed from the queue,
     *      false otherwise
     */
	public abstract  boolean remove(Comparable element);

    /**
     * Returns true if the queue contains the specified element.
     *
     * @param element element whose presence in the queue is to be tested
     * @return true iff this queue contains the specified element
     */
	public abstract boolean contains(Comparable element);

}
