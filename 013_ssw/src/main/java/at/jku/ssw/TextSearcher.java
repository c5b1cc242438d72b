package at.jku.ssw;

/**
 * Class that manages the text search.
 */
public abstract class TextSearcher {

	/**
	 * Looks for occurrences of pattern in text.
	 * 
	 * @param text the input text
	 * @param pattern the search pattern
	 * @param caseSensitive indicates if the search is case sensitive
	 * @param wholeWord indicates if the whole word has to match the pattern
	 * @return the number of occurrences
	 */
	public abstract int countOccurences(String text, String pattern, boolean caseSensitive, boolean wholeWord);
}
