/*
 * Builds Graphviz DOT text for several structures: binary trees through a recursive preorder walk,
 * array heaps through index arithmetic, and graphs and hash tables by handing off to DotMakerGraph
 * and DotMakerHashtable. Tree and heap nodes are named with a zero-padded three-digit number.
 */
package at.jku.ssw;

/**
 * Task: Create a DOT diagram 
 */
public class DotMaker {
	
	/**
	 * Preorder counter shared by createGraph and createNode, where each createNode call takes the
	 * next number; a fresh instance per tree plus the reset in createGraph make numbering start at
	 * 1.
	 */
	private int cnt;

	public static String makeDotForBinaryTree(TreeNode root) {

		return new DotMaker().createGraph(root);
	}

	public static String makeDotForHeap(char[] heap) {

		StringBuilder output = new StringBuilder();
		
		output.append("digraph Heap {\n");
		
		// Slot 0 is skipped because the heap is 1-based, so slot i has children 2i and 2i+1; for
		// example, slot 3 links to slots 6 and 7 when they exist.
		for (int i = 1; i < heap.length; i++) {
			
			// A zero char counts as an empty slot, so the array must end at the last used slot.
			if (heap[i] == 0) {
				throw new IllegalArgumentException("Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}
			
			String s = String.format("node%03d[label=\"%s\"]", i, heap[i]);
			
			output.append(s);
			output.append(";\n");
			
			if (i * 2 < heap.length) {
				output.append(String.format("node%03d", i));
				output.append("->");
				output.append(String.format("node%03d", i * 2) + ";");
				output.append("\n");
				
				if (i * 2 + 1 < heap.length) {
					output.append(String.format("node%03d", i));
					output.append("->");
					output.append(String.format("node%03d", i * 2 + 1) + ";");
					output.append("\n");
				}
			}
		}
		
		output.append("}");
		
		return output.toString();
		
	}
	
	public static String makeDotForHeap(Object[] heap) {

		StringBuilder output = new StringBuilder();
		
		output.append("digraph Heap {\n");
		
		for (int i = 1; i < heap.length; i++) {
			
			if (heap[i] == null) {
				throw new IllegalArgumentException("Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}
			
			String s = String.format("node%03d[label=\"%s\"]", i, heap[i].toString());
			
			output.append(s);
			output.append(";\n");
			
			if (i * 2 < heap.length) {
				output.append(String.format("node%03d", i));
				output.append("->");
				output.append(String.format("node%03d", i * 2) + ";");
				output.append("\n");
				
				if (i * 2 + 1 < heap.length) {
					output.append(String.format("node%03d", i));
					output.append("->");
					output.append(String.format("node%03d", i * 2 + 1) + ";");
					output.append("\n");
				}
			}
		}
		
		output.append("}");
		
		return output.toString();
		
	}

	private String createGraph(TreeNode root) {

		StringBuilder b = new StringBuilder();

		b.append("digraph BinaryTree {\n");
		
		cnt = 0;
		
		if (root != null) {
			createNode(b, root);
		}
		
		b.append("}");

		return b.toString();
	}

	private void createNode(StringBuilder b, TreeNode current) {

		String currentString;
		
		if (current != null) {
			currentString = String.format("node%03d", ++cnt);
			b.append(currentString + String.format("[label=\"%s\"];\n", current.value));
		} else {
			// Null children still get an invisible node and edge so Graphviz keeps left and right
			// children on their own sides; a root with only a left leaf yields nodes 001 and 002
			// plus invisible 003, 004 and 005.
			currentString = String.format("node%03d", ++cnt);
			b.append(currentString + "[style=\"invis\"];\n");
		}

		if (current != null) {
			
			String s;
		
			// The edge is written before recursing and names cnt + 1, because the child's
			// createNode call takes exactly that next number.
			s = String.format("%s->node%03d", currentString, cnt + 1);
			b.append(s);
			if (current.left == null) {
				b.append("[style=\"invis\"]");
			}
			b.append(";\n");
			
			createNode(b, current.left);

			s = String.format("%s->node%03d", currentString, cnt + 1);
			b.append(s);
			if (current.right == null) {
				b.append("[style=\"invis\"]");
			}
			b.append(";\n");
			
			createNode(b, current.right);
		}

	}

	public static String makeDotForGraph(Graph graph) {

		return new DotMakerGraph(graph).getDot();
	}

	public static String makeDotForHashtable(Element[] table) {

		return new DotMakerHashtable(table).getDot();
	}
	
	public static String makeDotForHashtable(Element[] table, float width) {

		return new DotMakerHashtable(table, width).getDot();
	}
	
}
