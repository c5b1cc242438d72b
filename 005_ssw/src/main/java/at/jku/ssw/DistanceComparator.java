/*
 * Orders Vertex objects by descending distance: for distances 3 and 5 the result is 2, which
 * places the 5 first.
 */
package at.jku.ssw;

import java.util.Comparator;

class DistanceComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {

		Vertex v1 = (Vertex) o1;
		Vertex v2 = (Vertex) o2;

		return v2.distance - v1.distance;
	}

	@Override
	public boolean equals(Object obj) {

		return obj instanceof DistanceComparator;
	}
}
