/*
 * Red-black tree node holding a char; new nodes start black with both children set to the shared
 * nil sentinel.
 */
package at.jku.ssw.pi.tree;

public class TreeNodeRB {
	
	public char		value;
	public TreeNodeRB	left;
	public TreeNodeRB	right;
	public boolean	red;
	
	public TreeNodeRB(final char value, TreeNodeRB nil) {
		this.value 	= value;
		this.red	= false;
		this.left 	= nil;
		this.right	= nil;		
	}
	
}
