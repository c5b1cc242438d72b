/*
 * Compares vertices by minWeight reversed: the vertex with the smaller minWeight compares as
 * greater.
 */
package at.jku.ssw;

import java.util.Comparator;

public class MinWeightVertexComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		Vertex v1 = (Vertex) obj1;
		Vertex v2 = (Vertex) obj2;

		return v2.minWeight - v1.minWeight;
	}

}
