/*
 * Immutable connection between two vertices with a weight and a kind; the shorter constructors
 * default to weight 0 and Directed.
 */
package at.jku.ssw;

public class Edge {

	public enum Kind {
		Directed,
		Undirected
	}

	public final Vertex start;
	public final Vertex end;
	public final int weight;
	public final Kind kind;

	public Edge(Vertex start, Vertex end) {

		this(start, end, Kind.Directed);
	}

	public Edge(Vertex start, Vertex end, Kind kind) {

		this(start, end, 0, kind);
	}

	public Edge(Vertex start, Vertex end, int weight, Kind kind) {

		this.start = start;
		this.end = end;
		this.weight = weight;
		this.kind = kind;
	}
}
