package at.jku.ssw;

/**
 * Base class for set implementations.
 * A set is similar to a mathematical set, but
 * whereas mathematical sets are usually unbound
 * in size (e.g. the set of all natural
 * numbers), here only finite sets are used. In
 * contrast to mathematical sets, these sets are
 * mutable, i.e. you can add or remove elements.
 * 
 * This class only defines the minimal operations
 * that must be implemented, but often it is useful to
 * have some further methods available (e.g. copy,
 * clear, furthe set operations, etc.), so you daren't
 * "just go ahead" and make your implementation as
 * minimal as possible.
 */
public abstract  class Set {

	/**
	 * Add this element to the set.
	 * 
	 * @param value
	 *            the element to be added
	 */
	public abstract void add(int value);

	/**
	 * Check whether an element is part of the set.
	 * 
	 * @param value
	 *            the element to be checked
	 * @return {@code true} if the element is part of the set, {@code false} if
	 *         it it not
	 */
	public abstract boolean contains(int value);

	/**
	 * Remove this element from the set.
	 * 
	 * @param value
	 *            the element to be removed
	 * @return <code>true</code> if the element was removed,
	 *  <code>false</code> if it wasn't part of the set
	 */
	public abstract boolean remove(int value);

	/**
	 * Get the number of elements in this set.
	 * 
	 * @return the number of elements in this set
	 */
	public abstract int size();

	/**
	 * Get an iterator for this set. The order in which the elements are returned 
	 * is unspecified.
	 * 
	 * @return an iterator for this set.
	 * @see IntIterator
	 */
	public abstract IntIterator iterator();

	
	/**
	 * Return a new set created by uniting this set with the given <code>other</code>
	 * set. The current set is not modified.
	 * 
	 * @param other the other set to unite
	 * @return <code>this</code> ∪ <code>other</code>
	 */
	public abstract Set union(Set other);

	/**
	 * Return a new set created by intersecting this set with the given <code>other</code>
	 * set. The current set is not modified.
	 * 
	 * @param other the other set to intersect with
	 * @return <code>this</code> ∩ <code>other</code>
	 */
	public abstract Set intersect(Set other);

	/**
	 * Return a new set created by subtracting the given <code>other</code>
	 * set from this set. The current set is not modified.
	 * 
	 * @param other the other set to subtract
	 * @return <code>this</code> \ <code>other</code>
	 */
	public abstract Set subtract(Set other);
	
	/**
	 * Return a new set created by subtracting this set from the given <code>other</code>
	 * set. The current set is not modified.
	 * 
	 * @param other the other set
	 * @return <code>other</code> \ <code>this</code>
	 */
	public abstract Set diff(Set other);


}
