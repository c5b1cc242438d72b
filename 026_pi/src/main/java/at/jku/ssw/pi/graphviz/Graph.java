/*
 * Holds a graph as two array lists, one of vertices and one of edges.
 */
package at.jku.ssw.pi.graphviz;

import java.util.ArrayList;

public class Graph {

	public final java.util.List<Vertex> vertices = new ArrayList<Vertex>();
	public final java.util.List<Edge> edges = new ArrayList<Edge>();

}
