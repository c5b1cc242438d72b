/*
 * Renders a red-black tree as Graphviz DOT text. makeDot starts from whichever child of the
 * sentinel root is set, createGraph wraps the output in a digraph, and createNode walks the tree
 * in preorder, numbering nodes through the shared counter cnt.
 */
package at.jku.ssw.pi.graphviz;

import at.jku.ssw.pi.tree.TreeNodeRB;

public class DotMakerRB {

	private int cnt;

	public static String makeDot(TreeNodeRB root, TreeNodeRB nil) {
		// the tree starts at whichever child of root is set
		if (root.left != nil)
			return new DotMakerRB().createGraph(root.left, nil);
		else
			return new DotMakerRB().createGraph(root.right, nil);
	}

	private String createGraph(TreeNodeRB root, TreeNodeRB nil) {
		StringBuilder b = new StringBuilder();
		b.append("digraph TreeRB {\n");
		// Resetting cnt makes the first node node001.
		cnt = 0;
		if (root != nil) {
			createNode(b, root, nil);
		}
		b.append("}");
		return b.toString();
	}

	private void createNode(StringBuilder b, TreeNodeRB n, TreeNodeRB nil) {
		String name;
		if (n != nil) {
			name = String.format("node%03d", ++cnt);
			b.append(name + String.format("[label=\"%s\"];\n", n.value));
		} else {
			// A nil child still gets a numbered invisible node, so the invisible edge drawn to it
			// has a target.
			name = String.format("node%03d", ++cnt);
			b.append(name + "[style=\"invis\"];\n");
		}

		// Each edge targets cnt+1 because the recursive call names the child next, e.g. root
		// node001 points to its left child node002.
		if (n != nil) {

			// left child
			b.append(String.format("%s->node%03d", name, cnt + 1));
			if (n.left == nil)
				b.append("[style=\"invis\"]");
			else if (n.left.red)
				b.append("[color=red]");
			b.append(";\n");
			createNode(b, n.left, nil);

			// right child
			b.append(String.format("%s->node%03d", name, cnt + 1));
			if (n.right == nil)
				b.append("[style=\"invis\"]");
			else if (n.right.red)
				b.append("[color=red]");
			b.append(";\n");
			createNode(b, n.right, nil);

		}
	}

}
