/*
 * Pairs a sorter with its input, its result and its timer; measurements order by elapsed time.
 */
package at.jku.ssw;

/**
 * Class to save a sort measurement
 * 
 */
public class Measurement implements Comparable<Measurement> {
	public Sorter sorter;
	public Timer timer;
	public Object[] unsortedData;
	public Object[] sortedData;
	
	public Measurement(Sorter sorter, Object[] unsortedData) {
		this.sorter = sorter;
		this.unsortedData = unsortedData;
	}

	@Override
    public int compareTo(Measurement m) {
	    // Ascending by milliseconds; the timer must be set on both measurements first.
	    return (int)(timer.getTime() - m.timer.getTime());
    }
}
