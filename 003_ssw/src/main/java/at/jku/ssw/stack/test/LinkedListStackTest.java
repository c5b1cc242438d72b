/*
 * Runs every inherited stack test against a LinkedListStack instance.
 */
package at.jku.ssw.stack.test;

import at.jku.ssw.stack.Stack;
import at.jku.students.stack.LinkedListStack;

public class LinkedListStackTest extends StackTest {

  @Override
  protected Stack createStack() {
    return new LinkedListStack();
  }

}
