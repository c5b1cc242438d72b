/*
 * Renders a Graph as DOT text: first each vertex of graph.vertices as a node named by its char,
 * then each edge of graph.edges with an optional weight label and an arrow direction.
 */
package at.jku.ssw.pi.dot;

import at.jku.ssw.pi.list.Iterator;
import at.jku.ssw.pi.graph.Edge;
import at.jku.ssw.pi.graph.Graph;
import at.jku.ssw.pi.graph.Vertex;

class DotMakerGraph {
	private final Graph graph;
	private final StringBuilder b = new StringBuilder();

	DotMakerGraph(Graph graph) {
		this.graph = graph;
	}

	String getDot() {
		// Clearing the builder lets getDot be called more than once without repeating earlier
		// output.
		b.setLength(0);
		b.append("digraph MyGraph {\n");

		Iterator it = graph.vertices.iterator();
		while (it.hasNext())
			vertex((Vertex) it.next());
		it = graph.edges.iterator();
		while (it.hasNext())
			edge((Edge) it.next());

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

		// A weight of 0 counts as unweighted and gets no label.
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
