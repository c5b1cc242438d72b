/*
 * Holds a graph as two linked lists, one of vertices and one of edges.
 */
package at.jku.ssw.pi.graph;

import at.jku.ssw.pi.list.List;
import at.jku.ssw.pi.list.linked.LinkedList;

public class Graph {
	public final List vertices = new LinkedList();
	public final List edges = new LinkedList();
}
