/*
 * Static entry points that render a hashtable array as Graphviz DOT text, optionally with a chosen
 * node width.
 */
package at.jku.ssw.pi.dot;

import at.jku.ssw.pi.map.Element;

public class DotMaker {

    public static String makeDotForHashtable(Element[] hashtable) {
        return new DotMakerHashtable(hashtable).getDot();
    }

    public static String makeDotForHashtable(Element[] hashtable, float width) {
        return new DotMakerHashtable(hashtable, width).getDot();
    }

}
