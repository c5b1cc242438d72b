package at.jku.ssw;

/**
 * Positions run from 0. LinkedList accepts size() as an insert position and throws
 * NoSuchElementException for other positions out of range.
 */
public abstract class List {

  public abstract void add(char value);
  // inserts a new element to the end of the list
  
  public abstract void add(int index, char value);
  // inserts a new element at the given index
  
  public abstract char get(int index);
  // returns the element at the given index of the list

  public abstract char remove(int index);
  // removes an element at the given index of the list
  
  public abstract int indexOf(char value);
  // returns the index of an element in the list, if not present -1 
  
  public abstract int size();
  // returns the number of elements in the list

  public abstract Iterator iterator();
  // returns an Iterator to iterate through the list

}
