/*
 * Compares vertices by distance reversed: the smaller distance compares as greater.
 */
package at.jku.ssw;

import java.util.Comparator;

public class DistanceVertexComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		Vertex v1 = (Vertex) obj1;
		Vertex v2 = (Vertex) obj2;

		return v2.distance - v1.distance;
	}

}
