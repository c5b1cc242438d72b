package at.jku.ssw;

//Hinweis: In diesem Fall ist die Reihenfolge der Elemente, in welchen diese zurückgeliefert werden, nicht 
//wichtig. Um bei jedem next() Aufruf schnell das nächste Element parat zu haben, empfiehlt es sich, in 
//der Art des Iterator-Pattern eine Kopie der PriorityQueue zu machen und die Elemente dort mit poll() zu entfernen.

public class ArrayPriorityQueueIterator extends Iterator {
	/**
	 * Own copy from clone(). Polling empties it instead of the original, so elements come
	 * highest-first and later offers are not seen.
	 */
	private ArrayPriorityQueue privateQueue;

	ArrayPriorityQueueIterator(ArrayPriorityQueue queueCopy) {
		privateQueue = queueCopy;
	}

	@Override
	public boolean hasNext() {
		return privateQueue.size() > 0;
	}

	@Override
	public Object next() {
		return privateQueue.poll();
	}

}
