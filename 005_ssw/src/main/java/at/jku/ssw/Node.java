/*
 * Single link of LinkedList, holding one char and the following node.
 */
package at.jku.ssw;

class Node {
	char value;
	Node next;

	Node(char value) {
		this.value = value;
	}
}
