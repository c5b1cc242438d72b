/*
 * Abstract text search returning matches as a List, with case and whole-word options.
 */
package at.jku.ssw.textsearch;

import at.jku.ssw.list.List;

public abstract class TextSearcher {

	public abstract List findMatches(String text, String pattern, boolean matchCase, boolean wholeWordOnly);

}
