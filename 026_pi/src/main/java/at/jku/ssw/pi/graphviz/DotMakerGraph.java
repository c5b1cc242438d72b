/*
 * Renders a Graph as Graphviz digraph text by writing each vertex as a node statement, then each
 * edge with its label and direction.
 */
package at.jku.ssw.pi.graphviz;

/**
 * 
 * For more properties see http://www.graphviz.org/doc/info/attrs.html
 *
 */
class DotMakerGraph {

	private final Graph graph;

	private final StringBuilder b;

	DotMakerGraph(Graph graph) {
		this.b = new StringBuilder();
		this.graph = graph;
	}

	String getDot() {
		// Clearing the shared builder lets getDot run again without repeating earlier output.
		b.setLength(0);
		b.append("digraph MyGraph {\n");
		for (Vertex v : graph.vertices) {
			vertex(v);
		}
		for (Edge e : graph.edges) {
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
		// A weight of zero writes no label.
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
