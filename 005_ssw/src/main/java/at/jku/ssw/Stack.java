package at.jku.ssw;

import java.util.NoSuchElementException;

/**
 * pop declares the unchecked NoSuchElementException, which is meant for an empty stack.
 */
public abstract class Stack {

  public abstract void push(char value);
  // inserts an element on top of the stack

  public abstract char pop() throws NoSuchElementException;
  //removes and returns the top value of the stack
  
  public abstract int size();
  // returns the number of elements on the stack
  
  public abstract Iterator iterator();
  // returns an Iterator to iterate through the stack

}
