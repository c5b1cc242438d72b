package at.jku.ssw;

/**
 * Task: Implement an efficient algorithm for finding a pattern in a given text.
 */
public abstract class TextSearcher {

	/**
	 * Counts matches of pattern in text; the flag selects case-sensitive matching.
	 */
	public abstract int countOccurences(String text, String pattern, boolean caseSensitive);

}
