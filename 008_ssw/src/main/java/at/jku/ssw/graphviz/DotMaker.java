package at.jku.ssw.graphviz;

public class DotMaker {

	/**
	 * Returns a graphViz description of a heap whose elements are stored from
	 * index 1 on; the children of index i are at 2 * i and 2 * i + 1.
	 * 
	 * @param array
	 *            the heap array
	 * @return the .dot text
	 */
	public static String makeDotForHeap(char[] array) {
		final StringBuilder sb = new StringBuilder();

		// Init
		sb.append("digraph Heap {\n");
		for (int i = 1; i < array.length; i++) {
			char thisElement = array[i];
			if (thisElement == '\u0000') // Null-Char
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			String thisNode = String.format("node%03d[label=\"%s\"]", i,
					thisElement);
			sb.append(thisNode + ";\n");

			if (i * 2 < array.length) {
				sb.append(String.format("node%03d", i));
				sb.append("->");
				sb.append(String.format("node%03d", 2 * i) + ";");
				sb.append("\n");

				if (i * 2 + 1 < array.length) {
					sb.append(String.format("node%03d", i));
					sb.append("->");
					sb.append(String.format("node%03d", 2 * i + 1) + ";");
					sb.append("\n");
				}
			}
		}

		// "Terminate" .dot-File
		sb.append("}");
		return sb.toString();
	}

	public static String makeDotForHeap(Object[] array) {
		final StringBuilder sb = new StringBuilder();

		// Init
		sb.append("digraph Heap {\n");
		for (int i = 1; i < array.length; i++) {
			Object thisElement = array[i];
			if (thisElement == null)
				throw new IllegalArgumentException(
						"Array must not contain null values. Please correct array length using Arrays.copyOf.");
			String thisNode = String.format("node%03d[label=\"%s\"]", i,
					thisElement.toString());
			sb.append(thisNode + ";\n");

			if (i * 2 < array.length) {
				sb.append(String.format("node%03d", i));
				sb.append("->");
				sb.append(String.format("node%03d", 2 * i) + ";");
				sb.append("\n");

				if (i * 2 + 1 < array.length) {
					sb.append(String.format("node%03d", i));
					sb.append("->");
					sb.append(String.format("node%03d", 2 * i + 1) + ";");
					sb.append("\n");
				}
			}
		}

		// "Terminate" .dot-File
		sb.append("}");
		return sb.toString();
	}
}
