package at.jku.ssw.pi.search;

/**
 * Subclasses supply the count and must honor both flags; for example, pattern "aa" in "aaa" gives
 * 2 with overlapping, 1 without.
 */
public abstract class TextSearcher {
	
	/**
	 * In the given text, counts the occurrences of the given pattern.
	 * 
	 * @param text Text to search in.
	 * @param pattern Pattern to search for.
	 * @param caseSensitive If true, upper and lower case letters are considered
	 * 			different. If false, they are considered the same.
	 * @param considerOverlapping If true, overlapping occurrences of the pattern
	 * 			in the text are counted as well. If false, only non-overlapping
	 * 			occurrences are counted.
	 * @return Number of occurrences of the pattern in the text
	 * 			(depending on the parameter 'considerOverlapping').
	 * 
	 */
	public abstract int countOccurences(String text, String pattern, boolean caseSensitive, boolean considerOverlapping);

}
