/*
 * Stores vertices and edges in lists and validates additions: vertex chars must be unique, at most
 * one vertex may be root, and edges must join added vertices without duplicating one. Lookups scan
 * linearly.
 */
package at.jku.ssw;

import java.util.ArrayList;

public class Graph {

	public final java.util.List vertices = new ArrayList();
	public java.util.List edges = new ArrayList();

	public void addVertex(Vertex v) {

		for (int i = 0; i < vertices.size(); i++) {
			Vertex o = (Vertex) vertices.get(i);
			if (v.value == o.value) {
				throw new IllegalArgumentException("Vertex already exists");
			}
		}

		if (v.isRoot && getRoot() != null) {
			throw new IllegalArgumentException("Root already exists");
		}

		vertices.add(v);
	}

	public Vertex getRoot() {

		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.get(i);
			if (v.isRoot) {
				return v;
			}
		}
		return null;
	}

	public void addEdge(Edge e) {

		checkVertex(e.start);
		checkVertex(e.end);

		for (int i = 0; i < edges.size(); i++) {
			Edge o = (Edge) edges.get(i);
			if (isEqual(o, e)) {
				throw new IllegalArgumentException("Edge already exists");
			}
		}

		edges.add(e);
	}

	private boolean isEqual(Edge e1, Edge e2) {

		// Because && binds tighter than ||, edges match when start and end agree whatever the
		// kind, or when they are reversed and either edge is undirected.
		return e1.start == e2.start && e1.end == e2.end || e1.start == e2.end
				&& e1.end == e2.start
				&& (e1.kind == Edge.Kind.Undirected || e2.kind == Edge.Kind.Undirected);
	}

	private void checkVertex(Vertex vertex) {

		for (int i = 0; i < vertices.size(); i++) {
			// Membership is by reference, so a Vertex that was not itself added is rejected even
			// if its char matches.
			if (vertices.get(i) == vertex) {
				return;
			}
		}

		throw new IllegalArgumentException("Vertex does not exist");
	}

	public Edge[] getEdges(Vertex vertex) {

		java.util.List l = new ArrayList();

		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.get(i);

			if (e.start == vertex) {
				l.add(e);
			} else if (e.kind == Edge.Kind.Undirected && e.end == vertex) {
				// An undirected edge ending here is returned as a reversed copy, so every returned
				// edge starts at the given vertex.
				Edge rev = new Edge(e.end, e.start, e.weight, e.kind);
				l.add(rev);
			}
		}

		return (Edge[]) l.toArray(new Edge[0]);
	}

	public Edge getEdge(Vertex from, Vertex to) {

		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.get(i);
			// A directed probe still finds an undirected edge stored the other way round, through
			// isEqual's reversed case.
			if (isEqual(e, new Edge(from, to, Edge.Kind.Directed))) {
				return e;
			}
		}

		return null;
	}

}
