/*
 * Ranks the vertex with the smaller distance higher, returning a positive result.
 */
package at.jku.ssw.pi.graph;

import java.util.Comparator;

public class DistanceVertexComparator implements Comparator<Vertex>{

	@Override
	public int compare(Vertex v1, Vertex v2) {
		return v2.distance - v1.distance;
	}

}
