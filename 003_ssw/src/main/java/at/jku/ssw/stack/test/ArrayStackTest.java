/*
 * Runs every inherited stack test against an ArrayStack instance.
 */
package at.jku.ssw.stack.test;

import at.jku.ssw.stack.Stack;
import at.jku.students.stack.ArrayStack;

public class ArrayStackTest extends StackTest {

  @Override
  protected Stack createStack() {
    return new ArrayStack();
  }

}
