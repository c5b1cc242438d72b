/*
 * Sorts the array in place by repeated passes that swap out-of-order neighbours, ascending or
 * descending by the comparator.
 */
package at.jku.ssw;

import java.util.Comparator;

public class BubbleSort extends Sorter {
    private enum Order { ASCENDING, DESCENDING, RANDOM };
    
    private Order order;
    
    public BubbleSort() {
        this(Order.ASCENDING);
    }
    
    public BubbleSort(Order order) {
        this.order = order;
    }
    
	@Override
	public Object[] sort(Object[] data, Comparator cmp) {
	    boolean swapped;
	    
	    // Passes repeat until one makes no swap; with RANDOM neither condition holds, so the array
	    // comes back unchanged after a single pass.
	    do {
	        swapped = false;
	        
    		for(int i = 0; i < data.length - 1; i++)
    			if(order == Order.ASCENDING && cmp.compare(data[i], data[i + 1]) > 0 ||
    		       order == Order.DESCENDING && cmp.compare(data[i], data[i + 1]) < 0) {
    				swap(data, i, i + 1);
    				swapped = true;
    			}
	    } while(swapped);

		return data;
	}
	
	private void swap(Object[] data, int index1, int index2) {
		Object dummy = data[index1];
		data[index1] = data[index2];
		data[index2] = dummy;
	}
}
