package at.jku.ssw.map;

/**
 * A Pair that is also a node of a singly linked chain. A null next ends the chain.
 */
public class PairList extends Pair {
    public PairList next = null; // reference to next element of list

    public PairList(Object k, Object v) {
        super(k,v);
    }
}
