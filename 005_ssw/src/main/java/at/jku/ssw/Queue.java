package at.jku.ssw;

/**
 * put and get declare checked Exception, so callers must catch or declare it.
 */
public abstract class Queue {

  public abstract void put(char value) throws Exception;
  // adds the element to the end of the queue 
  
  public abstract char get() throws Exception;
  // removes the head of the queue and returns it
  
  public abstract int size();
  // returns the number of elements on the queue
  
  public abstract Iterator iterator();
  // returns an Iterator to iterate through the queue

}
