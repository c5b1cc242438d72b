/*
 * Orders Vertex objects by descending minWeight: weights 2 and 7 give 5, which puts the 7 first.
 */
package at.jku.ssw;

import java.util.Comparator;

class MinWeightComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {

		Vertex v1 = (Vertex) o1;
		Vertex v2 = (Vertex) o2;

		return v2.minWeight - v1.minWeight;
	}

	@Override
	public boolean equals(Object obj) {

		return obj instanceof MinWeightComparator;
	}
}
