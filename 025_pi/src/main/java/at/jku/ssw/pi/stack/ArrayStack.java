/*
 * A growable array-backed stack where the top is always at index size-1. push doubles the array
 * when it is full, and iterator hands a trimmed copy to ArrayStackIterator, which walks it from
 * top to bottom.
 */
package at.jku.ssw.pi.stack;

import at.jku.ssw.pi.list.Iterator;

import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.NoSuchElementException;

public class ArrayStack extends Stack {

    private Object[] stack;
    private int size;

    public ArrayStack() {
        stack = new Object[1];
        size = 0;
    }

    public void push(Object value) {
        // When the array is full its capacity doubles (1, 2, 4, 8), so the starting length of 1
        // never doubles to zero.
        if(size == stack.length){
            // Use contract of Arrays.copyOf to double size of array
            stack = Arrays.copyOf(stack, stack.length*2);
            stack[size++] = value;
        }
        else {
            stack[size++] = value;
        }
    }

    public Object pop() {
        if(size == 0){
            throw new EmptyStackException();
        }
        return stack[--size];
    }

    public Object peek() {
        if(size == 0){
            throw new EmptyStackException();
        }
        else {
            return stack[size - 1];
        }
    }

    public void swap() {
        if(size < 2) {
            throw new NoSuchElementException();
        }
        else {
            Object top = stack[size - 1];
            stack[size - 1] = stack[size - 2];
            stack[size - 2] = top;
        }
    }

    public int size() {
        return size;
    }

    public Iterator iterator(){
        // Copying only the first size slots means later pushes and pops do not change an iteration
        // in progress.
        return new ArrayStackIterator(Arrays.copyOf(stack, size));
    }
}
