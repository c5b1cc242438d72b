/*
 * Key-value entry whose next field chains entries sharing a bucket.
 */
package at.jku.ssw;

public class Element {

	public final String key;
	public final Object value;
	public Element next;
	
	public Element(String key, Object value) {

		this.key = key;
		this.value = value;
		this.next = null;
	}

}
