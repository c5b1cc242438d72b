package at.jku.ssw;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides static methods for creating graphviz source code. These
 * methods can be accessed statically from the class DotMaker, and thus
 * encapsulates graphviz source code creation from the rest of the program.
 * 
 */
public class DotMaker {

	private int cnt;

	/**
	 * Creates graphviz source code for a linked list starting at the passed
	 * head node. All nodes of the list and the links between them are
	 * included in the result graph.
	 * 
	 * @param head
	 *            a linked list element or null
	 * @return the corresponding graphviz source code as a String
	 */
	public static String makeDotForLinkedList(ListNode head) {
		Map<Object, Integer> identifiers = new HashMap<>();
		StringBuilder b = new StringBuilder();
		b.append("digraph LinkedList {\n");

		b.append("rankdir=LR;\n");
		ListNode p;

		// assign unique numbers to all nodes within the linked list
		int cnt = 0;
		// list all nodes
		for (p = head; p != null; p = p.next) {
			if (!identifiers.containsKey(p)) {
				// e.g., node1, node2, ...
				cnt++;
				identifiers.put(p, cnt);
				b.append(String.format("node%03d[label=\"%s\"];%n", cnt,
						p.value));
			}
		}

		if (head != null) {
			// list their connections
			for (p = head; p.next != null; p = p.next) {
				int pId = identifiers.get(p);
				int nextId = identifiers.get(p.next);
				b.append(String.format("node%03d->node%03d%n", pId, nextId));
				b.append(String.format("node%03d->node%03d%n", nextId, pId));
			}
		}
		b.append("}");
		return b.toString();
	}

	/**
	 * Creates graphviz source code for a heap holding the passed values. This
	 * static call does only accept character arrays, to restrict the values
	 * that can be placed on the nodes of the heap to char.
	 * 
	 * Values[0] is not to be used, the value of the root node of the heap has
	 * to be located at Values[1]. All heap elements can be reached starting
	 * from Values[1], where every element i has two children denoted by the
	 * elements 2*i and 2*i+1. However, while Values[0] is not to be used, there
	 * must be no null elements allowed at any other place of the array, for all
	 * i>0, it must hold that Values[i] is not null.
	 * 
	 * Makes a heap from the passed character array. Values[0] must not
	 * contain any valid node, because the root of the heap must start at
	 * Values[1]. If any element within the array values is null, an
	 * exception is thrown.
	 * 
	 * For object arrays, use {@link #makeDotForHeap(Object...)}.
	 * 
	 * @param values
	 *            a character array holding the values for building the heap
	 * @return the corresponding graphviz source code as a String
	 */
	public static String makeDotForHeap(char[] values) {
		StringBuilder b = new StringBuilder();
		b.append("digraph Heap {\n");
		for (int i = 1; i < values.length; i++) {
			if (values[i] == '\u0000') {
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}
			String name = String.format("node%03d[label=\"%s\"]", i, values[i]);
			b.append(name + ";\n");
			if (i * 2 < values.length) {
				b.append(String.format("node%03d", i));
				b.append("->");
				b.append(String.format("node%03d", i * 2) + ";");
				b.append("\n");

				if (i * 2 + 1 < values.length) {
					b.append(String.format("node%03d", i));
					b.append("->");
					b.append(String.format("node%03d", i * 2 + 1) + ";");
					b.append("\n");
				}
			}
		}
		b.append("}");
		return b.toString();
	}

	/**
	 * Creates graphviz source code for a heap holding the passed values.
	 * 
	 * Values[0] is not to be used, the value of the root node of the heap has
	 * to be located at Values[1]. All heap elements can be reached starting
	 * from Values[1], where every element i has two children denoted by the
	 * elements 2*i and 2*i+1. However, while Values[0] is not to be used, there
	 * must be no null elements allowed at any other place of the array, for all
	 * i>0, it must hold that Values[i] is not null.
	 * 
	 * Makes a heap from the passed array. Values[0] must not contain any valid
	 * node, because the root of the heap must start at Values[1]. If any
	 * element within the array values is null, an exception is thrown.
	 * 
	 * @param values
	 *            an object array holding the values for building the heap
	 * @return the corresponding graphviz source code as a String
	 */
	public static String makeDotForHeap(Object[] values) {
		StringBuilder b = new StringBuilder();
		b.append("digraph Heap {\n");
		for (int i = 1; i < values.length; i++) {
			if (values[i] == null) {
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}
			String name = String.format("node%03d[label=\"%s\"]", i,
					values[i].toString());
			b.append(name + ";\n");
			if (i * 2 < values.length) {
				b.append(String.format("node%03d", i));
				b.append("->");
				b.append(String.format("node%03d", i * 2) + ";");
				b.append("\n");

				if (i * 2 + 1 < values.length) {
					b.append(String.format("node%03d", i));
					b.append("->");
					b.append(String.format("node%03d", i * 2 + 1) + ";");
					b.append("\n");
				}
			}
		}
		b.append("}");
		return b.toString();
	}
	
	public static String makeDotForGraph(Graph graph) {
		return new DotMakerGraph(graph).getDot();
	}
}
