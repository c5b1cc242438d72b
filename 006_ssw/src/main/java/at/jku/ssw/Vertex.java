/*
 * Holds a graph node's fixed char label and root flag plus mutable per-search fields; toString
 * prints just the label.
 */
package at.jku.ssw;

public class Vertex {
    public final char value;
    public final boolean isRoot;
    public boolean marked; // for DFS & BFS
    /**
     * When non-null, the priority queue's printer shows it beside the weight or distance.
     */
    public Vertex dad;
    public int minWeight = 0; // for Prim
    public int distance = 0; // for Dijkstra

    public Vertex(char value) {
        this(value, false);
    }

    public Vertex(char value, boolean isRoot) {
        this.value = value;
        this.isRoot = isRoot;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
