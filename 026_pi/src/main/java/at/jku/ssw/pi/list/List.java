package at.jku.ssw.pi.list;

import at.jku.ssw.pi.graphviz.DotMaker;

/**
 * Separate from java.util.List. Every list operation is left to subclasses; only makeDot is
 * shared.
 */
public abstract class List {	
	/**
	 * Inserts the value at the given index.
	 * 
	 * @param index the given index
	 * @param value the value
	 */
	public abstract void insert(int index, Object value);
	/**
	 * Inserts the value at the end.
	 * 
	 * @param value the value
	 */
	public abstract void insertLast(Object value);
	/**
	 * Returns the value at the given index.
	 * 
	 * @param index the given index
	 * @return the value at the given index
	 */
	public abstract Object get(int index);
	/**
	 * Removes the value at the given index.
	 * 
	 * @param index the given index
	 * @return the value that was at index
	 */
    public abstract Object remove(int index);

    /**
     * Removes the value at the end.
     * 
     * @return the value that was at the end
     */
    public abstract Object removeLast();
    
    /**
     * Returns the first index of the given value.
     * 
     * @param value the value
     * @return the first index
     */
    public abstract int indexOf(Object value);
    
    /**
     * Returns the last index of the given value.
     * 
     * @param value the value
     * @return the last index
     */
    public abstract int lastIndexOf(Object value);
        
    /**
     * Returns the number of elements.
     * 
     * @return the number of elements
     */
    public abstract int size();

    /**
     * Returns a new iterator.
     * 
     * @return a new iterator
     */
    public abstract Iterator iterator();

    // Für DotMaker
    public abstract ListNode getHead();
    /**
     * The Graphviz text is built only from the node getHead returns. A subclass must expose its
     * first ListNode for the drawing to show its elements.
     */
    public String makeDot() {
        return DotMaker.makeDotForLinkedList(getHead());
    }
}
