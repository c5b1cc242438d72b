/*
 * A binary tree node holding one char and its left and right children.
 */
package at.jku.ssw.pi.graphviz;

public class TreeNode {

	public char value;
	public TreeNode left;
	public TreeNode right;

	public TreeNode(char value) {
		this.value = value;
	}

}
