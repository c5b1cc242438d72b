package at.jku.ssw;

/**
 * Creates <a>Graphviz Dot</a> representations of heaps, which visualize the status of a priority queue as a graph.
 * The array of the heap is expected to have the following structure:
 * 
 * [elt0][elt1][elt2]..[eltn]
 * 
 * which corresponds to the mapping:
 * 
 * [unused][elt1][elt2]..[eltn]
 *
 */
public class DotMaker {

	/**
	 * Create a dot representation for a given heap implemented as an array. The index should be mapped as follows:
	 * 
	 * [unused][elt1][elt2]..[eltn]
	 * 
	 * @param values
	 *            the array that we want to create the dot representation for
	 * @return the corresponding dot representation as a String
	 * @throws IllegalArgumentException
	 *             if the array contains null values after index 0
	 */
	public static String makeDotForHeap(final Object[] values) {
		StringBuilder b = new StringBuilder();

		// dot file begins with the text 'digraph __AnythingHereOrEmpty__ {'
		b.append("digraph Heap {\n");

		// use for loop to generate dot representation for the heap; index 0 is unused
		for (int i = 1; i < values.length; i++) {

			// Index 0 is never read and may be null. Any null after it aborts the build, so a heap
			// array with spare capacity must be trimmed to its element count plus one.
			if (values[i] != null) {
				// name and label for each element
				String name = String.format("node%03d[label=\"%s\"]", i, values[i].toString());
				b.append(name + ";\n");

				// if current index has children nodes, also add connection / arrow info
				if (i * 2 < values.length) {
					// Children of i sit at 2i and 2i+1, so node003 points to node006 and node007.
					b.append(String.format("node%03d", i));
					b.append("->");
					b.append(String.format("node%03d", i * 2) + ";");
					b.append("\n");

					// Only the right child is missing when the last element has an even index.
					if (i * 2 + 1 < values.length) {
						b.append(String.format("node%03d", i));
						b.append("->");
						b.append(String.format("node%03d", (i * 2) + 1) + ";");
						b.append("\n");
					}

				}

			} else {
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			}

		}

		// end of dot file
		b.append("}");

		return b.toString();
	}

}
