/*
 * Renders a Graph as DOT text. Each vertex becomes a node named by its char value, then each edge
 * becomes an arrow labelled with its weight unless that is zero, drawn with or without an
 * arrowhead according to its kind.
 */
package at.jku.ssw;

import java.util.HashMap;

class DotMakerGraph {

	private final Graph graph;
	private final StringBuilder b = new StringBuilder();
	private final java.util.Map<Vertex, Integer> identifiers = new HashMap<Vertex, Integer>();
	private int nextId = 0;

	DotMakerGraph(Graph graph) {

		this.graph = graph;
	}

	String getDot() {
		// Clearing the buffer lets getDot be called repeatedly and give the same output.
		b.setLength(0);

		b.append("digraph MyGraph {\n");

		for (java.util.Iterator i = graph.vertices.iterator(); i.hasNext();) {
			Vertex v = (Vertex) i.next();
			vertex(v);
		}

		for (java.util.Iterator i = graph.edges.iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();
			edge(e);
		}

		b.append("}");

		return b.toString();
	}

	private void vertex(Vertex v) {

		b.append(v.value + ";\n");
	}

	private void edge(Edge e) {

		b.append(e.start.value);
		b.append("->");
		b.append(e.end.value);
		b.append("[");
		if (e.weight != 0) {
			b.append(String.format("label=\"%d\",", e.weight));
		}
		switch (e.kind) {
		case Directed:
			b.append("dir=forward,");
			break;
		case Undirected:
			b.append("dir=none,");
			break;
		default:
			throw new UnsupportedOperationException();
		}
		b.append("]");
		b.append(";\n");
	}

}
