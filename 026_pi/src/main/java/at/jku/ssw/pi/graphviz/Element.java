package at.jku.ssw.pi.graphviz;

/**
 * Helper class for supporting the creation of dot representation of hash tables.
 *
 */
public class Element {
    public final String key;
    public final Object value;

    /**
     * Links the chain below a slot. isDeleted shows "(deleted)" in place of the key.
     */
    public Element next;
    public boolean isDeleted;

    public Element(String key, Object value) {
        this.key = key;
        this.value = value;
        this.next = null;
        this.isDeleted = false;
    }
}
