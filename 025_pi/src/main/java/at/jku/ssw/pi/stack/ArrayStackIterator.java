/*
 * Yields a stack snapshot top first by counting pos down from the array length to zero; calling
 * next after the last element throws ArrayIndexOutOfBoundsException.
 */
package at.jku.ssw.pi.stack;

import at.jku.ssw.pi.list.Iterator;

public class ArrayStackIterator extends Iterator {

    int pos;
    Object[] stack;

    ArrayStackIterator (Object[] stack) {
        this.stack = stack;
        pos = stack.length;
    }


    public boolean hasNext() {
        if (pos > 0) {
            return true;
        }
        return false;
    }

    public Object next(){
        return stack[--pos];
    }
}
