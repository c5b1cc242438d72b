/*
 * A hashtable slot entry: a key-value pair, a link to the next chained entry, and a deletion mark.
 */
package at.jku.ssw.pi.map;

// Hashtabelle und Arrays enthalten diese Verweise
public class Element {
	public final String key;
	public Object value;
	public Element next;
	public boolean isDeleted;

	public Element(String key, Object value) {
		super();
		this.key = key;
		this.value = value;
		this.next = null;
		this.isDeleted = false;
	}
}
