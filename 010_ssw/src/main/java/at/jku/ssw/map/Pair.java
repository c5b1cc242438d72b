/*
 * Holds one entry with a fixed key and a changeable value; the shared DELETED_MARK instance has
 * null key and value.
 */
package at.jku.ssw.map;

public class Pair {
    public final Object key;
    public Object value;

    public Pair(Object k, Object v) {
        this.key = k;
        this.value = v;
    }

    @Override
    public String toString() {
        if (this == DELETED_MARK) return "DELETED";
        return key.toString() + "->" + value;
    }

    public static final Pair DELETED_MARK = new Pair(null, null);
}
