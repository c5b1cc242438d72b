package at.jku.ssw;

/**
 * Creates Graphviz dot source for hashtables.
 */
public class DotMaker {

    /**
     * Make dot for hashtable.
     *
     * @param hashtable the hashtable
     * @return the string
     */
    public static String makeDotForHashtable(final Element[] hashtable) {
        return new DotMakerHashtable(hashtable).getDot();
    }

    /**
     * Overload taking the slot width; the one-argument form uses 2.9.
     */
    public static String makeDotForHashtable(final Element[] hashtable, final float width) {
        return new DotMakerHashtable(hashtable, width).getDot();
    }
}
