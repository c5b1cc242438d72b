package at.jku.ssw;

/**
 * Abstract char priority queue. remove reports a missing value through its return value, not an
 * exception.
 */
public abstract class PriorityQueue {

  public abstract void offer(char value);
  // inserts an element into the priority queue
  
  public abstract char poll();
  // removes and returns the element with the lowest priority.
  
  public abstract int size();
  // returns the number of values stored in the priority queue 
  
  public abstract Iterator iterator();
  // returns an Iterator to iterate through the priority queue
  
  public abstract void clear();
  // removes all elements from the heap
  
  public abstract char peek();
  // returns the highest prioritized element of the priority queue 
  
  public abstract boolean remove(char value);
  // removes an element from the priority queue, returns false if element not found 

}
