package at.jku.ssw.pi.graphviz;

import at.jku.ssw.pi.set.tree.TreeNode;

/**
 * Auxiliary class for creating a Dot representation of a binary tree/heap.
 */
public class DotMaker {

	/**
	 * Generates the Dot representation for a binary tree based on given root node.
	 *
	 * @param root
	 *            the root
	 * @return the dot representation
	 */
	public static String makeDotForBinaryTree(final TreeNode root) {
		return new DotMaker().createGraph(root);
	}

	/**
	 * Generates the Dot representation for a heap given in an array.
	 *
	 * @param values
	 *            the values
	 * @return the dot representation
	 */
	public static String makeDotForHeap(final char[] values) {
		// Implicit heap layout: slot 0 is unused, node i has children 2i and 2i+1. For length 4,
		// nodes 1 to 3 produce edges 1->2 and 1->3.
		final StringBuilder b = new StringBuilder();
		b.append("digraph Heap {\n");

		for (int i = 1; i < values.length; i++) {
			// A zero char here is treated as an empty slot, so the array must be trimmed to the
			// filled length.
			if (values[i] == 0)
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");

			final String name = String.format("node%03d[label=\"%s\"]", i, values[i]);
			b.append(name + ";\n");
			if (i * 2 < values.length) {
				b.append(String.format("node%03d", i));
				b.append("->");
				b.append(String.format("node%03d", i * 2) + ";");
				b.append("\n");
				

				// A right child can only exist when a left child does, so this check is nested.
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
	 * Generates the Dot representation for a heap given in an array.
	 *
	 * @param values
	 *            the values
	 * @return the dot representation
	 */
	public static String makeDotForHeap(final Object[] values) {
		// Same layout as the char version: slot 0 is skipped and children of i are 2i and 2i+1.
		final StringBuilder b = new StringBuilder();
		b.append("digraph Heap {\n");

		for (int i = 1; i < values.length; i++) {
			if (values[i] == null)
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");

			final String name = String.format("node%03d[label=\"%s\"]", i, values[i].toString());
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

	private int cnt;

	private String createGraph(final TreeNode root) {
		final StringBuilder b = new StringBuilder();
		b.append("digraph BinaryTree {\n");

		// Node ids are numbered from 1 on each call, so one instance can be reused.
		cnt = 0;
		if (root != null)
			createNode(b, root);

		b.append("}");
		return b.toString();
	}

	/**
	 * Numbers nodes in preorder and also emits a node for each null child. The invisible
	 * placeholders keep a lone child drawn on its correct left or right side.
	 */
	private void createNode(final StringBuilder b, final TreeNode n) {
		String name;

		if (n != null) {
			name = String.format("node%03d", ++cnt);
			b.append(name + String.format("[label=\"%s\"];\n", n.value));

		} else {
			name = String.format("node%03d", ++cnt);
			b.append(name + "[style=\"invis\"];\n");
		}

		if (n != null) {

			// The edge points to cnt + 1 because the recursive call below creates the next node
			// with ++cnt.
			b.append(String.format("%s->node%03d", name, cnt + 1));

			if (n.left == null) {
				b.append("[style=\"invis\"]");
			}
			b.append(";\n");
			createNode(b, n.left);

			// cnt has already advanced past the whole left subtree, so cnt + 1 is the right
			// child's id.
			b.append(String.format("%s->node%03d", name, cnt + 1));
			if (n.right == null) {
				b.append("[style=\"invis\"]");
			}
			b.append(";\n");
			createNode(b, n.right);
		}
	}

	/**
	 * Makes dot for graph.
	 *
	 * @param graph the graph
	 * @return the dot string
	 */
	public static String makeDotForGraph(Graph graph) {
		return new DotMakerGraph(graph).getDot();
	}

	/**
	 * Makes dot for hashtable.
	 *
	 * @param hashtable the table
	 * @return the dot string
	 */
	public static String makeDotForHashtable(Element[] hashtable) {
		return new DotMakerHashtable(hashtable).getDot();
	}

	/**
	 * Makes dot for hashtable.
	 *
	 * @param hashtable the table
	 * @param width the width
	 * @return the dot string
	 */
	public static String makeDotForHashtable(Element[] hashtable, float width) {
		return new DotMakerHashtable(hashtable, width).getDot();
	}

}
