package at.jku.ssw.pi.graphviz;

import at.jku.ssw.pi.list.ListNode;

import java.util.HashMap;
import java.util.Map;

public class DotMaker {

	/**
	 * Creates .dot representation for a one-way linked list
	 */
	public static String makeDotForLinkedList(ListNode head) {

		// Keys are the list nodes themselves, mapped to ids from 1 in list order.
		Map<Object, Integer> identifiers = new HashMap<Object, Integer>();

		StringBuilder b = new StringBuilder();

		b.append("digraph LinkedList {\n");
		b.append("rankdir=LR;\n");

		// first build map e.g. node -> index
		ListNode p = head;
		int cnt = 0;
		// The list must end in null. A cycle keeps this loop running, since the check below only
		// stops a node from getting a second id.
		while (p != null) {
			if (!identifiers.containsKey(p)) {
				cnt++;
				identifiers.put(p, cnt);
				// Ids are zero-padded to three digits, so id 7 becomes node007.
				b.append(String.format("node%03d[label=\"%s\"];%n", cnt, p.value));
			}
			p = p.next;
		}

		// next draw arrows between each node and its successor in both
		// directions
		if (head != null) {
			p = head;
			// Each link gets an arrow both ways, so n nodes give 2(n-1) arrows. A null head or a
			// single node gives none.
			while (p.next != null) {
				int pId = identifiers.get(p);
				int nextId = identifiers.get(p.next);
				b.append(String.format("node%03d->node%03d%n", pId, nextId));
				b.append(String.format("node%03d->node%03d%n", nextId, pId));
				p = p.next;
			}
		}

		b.append("}");

		return b.toString();
	}

	/**
	 * Following next from head must lead back to head. A null head gives an empty graph.
	 */
	public static String makeDotForRingList(ListNode head) {

		Map<Object, Integer> identifiers = new HashMap<Object, Integer>();

		StringBuilder b = new StringBuilder();

		b.append("digraph LinkedList {\n");
		b.append("rankdir=LR;\n");

		if (head != null) {

			ListNode p = head;

			// first build map e.g. node -> index
			int cnt = 0;

			// Do-while handles head before the stop test, which is only true once the ring is
			// closed.
			do {
				if (!identifiers.containsKey(p)) {
					cnt++;
					identifiers.put(p, cnt);
					b.append(String.format("node%03d[label=\"%s\"];%n", cnt, p.value));
				}
				p = p.next;
			} while (p != head);

			p = head;

			// next draw unidirectional arrows to successor but not
			// predecessors

			do {
				// A one-node ring whose next is itself gives node001->node001.
				b.append(String.format("node%03d->node%03d%n", identifiers.get(p), identifiers.get(p.next)));
				p = p.next;
			} while (p != head);
		}

		b.append("}");

		return b.toString();
	}

	public static String makeDotForBinaryTree(TreeNode root) {
		// An instance is needed because numbering keeps state in the cnt field.
		return new DotMaker().createGraph(root);
	}

	/**
	 * Creates the dot source of a heap.
	 * 
	 * @param values
	 *            The contents of the heap. Index 0 has to be unused/empty.
	 */
	public static String makeDotForHeap(char[] values) {

		StringBuilder b = new StringBuilder();

		b.append("digraph Heap {\n");

		// Index 0 is skipped. The children of i sit at 2i and 2i+1. With length 6, node002 points
		// to node004 and node005, and node003 gets no arrows.
		for (int i = 1; i < values.length; i++) {

			// A char value of 0 counts as an empty slot and is rejected.
			if (values[i] == 0) {
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}

			String name = String.format("node%03d[label=\"%s\"]", i, values[i]);
			b.append(name + ";\n");

			if (i * 2 < values.length) {
				// visualize left son
				b.append(String.format("node%03d", i));
				b.append("->");
				b.append(String.format("node%03d", i * 2) + ";");
				b.append("\n");

				// visualize right son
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

	public static String makeDotForHeap(Object[] values) {

		StringBuilder b = new StringBuilder();

		b.append("digraph Heap {\n");

		for (int i = 1; i < values.length; i++) {

			if (values[i] == null) {
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}

			String name = String.format("node%03d[label=\"%s\"]", i, values[i].toString());
			b.append(name + ";\n");

			if (i * 2 < values.length) {
				// visualize left son
				b.append(String.format("node%03d", i));
				b.append("->");
				b.append(String.format("node%03d", i * 2) + ";");
				b.append("\n");

				// visualize right son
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

	private int cnt;

	private String createGraph(TreeNode root) {
		StringBuilder b = new StringBuilder();
		b.append("digraph BinaryTree {\n");
		// Reset so every graph numbers its nodes from node001.
		cnt = 0;
		if (root != null) {
			createNode(b, root);
		}
		b.append("}");
		return b.toString();
	}

	/**
	 * Nodes are numbered in preorder. A null child becomes an invisible placeholder so a lone
	 * child still sits to the left or right. Recursion stops there.
	 */
	private void createNode(StringBuilder b, TreeNode n) {
		String name;
		if (n != null) {
			name = String.format("node%03d", ++cnt);
			b.append(name + String.format("[label=\"%s\"];\n", n.value));
		} else {
			name = String.format("node%03d", ++cnt);
			b.append(name + "[style=\"invis\"];\n");
		}

		if (n != null) {
			// The child is written next, and it increments cnt first, so its id will be cnt+1.
			b.append(String.format("%s->node%03d", name, cnt + 1));
			if (n.left == null) {
				b.append("[style=\"invis\"]");
			}
			b.append(";\n");
			createNode(b, n.left);

			// The left subtree is fully numbered by now, so cnt+1 is the right child's id.
			b.append(String.format("%s->node%03d", name, cnt + 1));
			if (n.right == null) {
				b.append("[style=\"invis\"]");
			}
			b.append(";\n");
			createNode(b, n.right);
		}
	}

	public static String makeDotForGraph(Graph graph) {
		return new DotMakerGraph(graph).getDot();
	}

    /**
     * Creates .dot representation for a hashtable.
     * @param hashtable hashtable array to transform
     * @return .dot representation of the hashtable
     */
    public static String makeDotForHashtable(Element[] hashtable) {
        return new DotMakerHashtable(hashtable).getDot();
    }

    /**
     * Creates .dot representation for a hashtable with variable table cell width and fixed size chained items.
     * @param hashtable hashtable array to transform
     * @param width width of the table cells
     * @return .dot representation of the hashtable
     */
    public static String makeDotForHashtable(Element[] hashtable, float width) {
        return new DotMakerHashtable(hashtable, width).getDot();
    }

}
