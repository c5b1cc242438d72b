/*
 * Walks the whole array backwards, from its last element down to index 0.
 */
package at.jku.ssw;

public class ArrayStackIterator extends Iterator {	
	int pos;
	Object[] stack;
	
	ArrayStackIterator(Object[] stack) {
		this.stack = stack;		
		pos = stack.length;
	}

	@Override
	public boolean hasNext() {		
		return pos > 0;
	}
	
	@Override
	public Object next() {
		return stack[--pos];
	}
	
}
