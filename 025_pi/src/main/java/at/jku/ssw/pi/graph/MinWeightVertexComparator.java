/*
 * Ranks the vertex with the smaller minWeight higher, returning a positive result.
 */
package at.jku.ssw.pi.graph;

import java.util.Comparator;

public class MinWeightVertexComparator implements Comparator<Vertex> {

	@Override
	public int compare(Vertex v1, Vertex v2) {
		return v2.minWeight - v1.minWeight;
	}

}
