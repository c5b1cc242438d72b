/*
 * Chain node for a hashtable, holding a key, value, next link and deletion flag.
 */
package at.jku.ssw;

public class Element {
    public final String key;
    public final Object value;
    public Element next;
    public boolean isDeleted;

    public Element(String key, Object value) {
        this.key = key;
        this.value = value;
        next = null;
        isDeleted = false;
    }
}
