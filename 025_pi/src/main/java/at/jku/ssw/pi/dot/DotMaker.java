/*
 * Builds Graphviz DOT text, either from a Graph through DotMakerGraph or from a 1-based heap array
 * in which the children of slot i sit at slots 2i and 2i+1.
 */
package at.jku.ssw.pi.dot;

import at.jku.ssw.pi.graph.Graph;

public class DotMaker {
	public static String makeDotForGraph(Graph graph) {
		return new DotMakerGraph(graph).getDot();
	}

	public static String makeDotForHeap(Object[] values) {
		StringBuilder b = new StringBuilder();
		b.append("digraph Heap {\n");
		
		// Slot 0 is skipped and never checked; for an array of length 4, node001 gets edges to
		// node002 and node003.
		for(int i=1;i<values.length;i++) {
			if(values[i]==null) throw new IllegalArgumentException("Array must not contain null values. Please correct array length using Arrays.copyOf.");
			String name = String.format("node%03d[label=\"%s\"]", i, values[i].toString());
			b.append(name+";\n");
			if(i*2<values.length) {
				b.append(String.format("node%03d",i));
				b.append("->");
				b.append(String.format("node%03d",2*i)+";");
				b.append("\n");
				if(i*2+1<values.length) {
					b.append(String.format("node%03d",i));
					b.append("->");
					b.append(String.format("node%03d",2*i+1)+";");
					b.append("\n");
				}
			}
		}
		
		b.append("}");
		
		return b.toString();
	}
}
