package at.jku.ssw;

/**
 * A set of char values; add ignores values already present. Per the comments below, union,
 * intersect and diff each build their result from a copy.
 */
public abstract class Set {

  public abstract void add(char value);
  // inserts a new value into the set if it is not already inside the set
  
  public abstract boolean get(char value);
  // returns <code>true</code> if the value is inside the set
  
  public abstract boolean remove(char value);
  // removes an element from the set if it is present
  
  public abstract int size();
  // returns the cardinality of the set
  
  public abstract Iterator iterator();
  // returns an Iterator to iterate through the set's values
  
  public abstract Set union(Set s);
  // creates a copy of the set and inserts all values of set s in the
  // newly created set
  
  public abstract Set intersect(Set s);
  // like union but removes all elements that are not in set s 
  
  public abstract Set diff(Set s);
  // like union but removes all elements that are in set s
  
  public abstract Set subset(char from, char to);
  // returns a set holding all values from the parameter range (from, to)
  // returns an empty set if (from > to)

}
