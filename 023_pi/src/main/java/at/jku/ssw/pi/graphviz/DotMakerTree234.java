/*
 * Builds Graphviz DOT text for a tree of TreeNode234 nodes, drawing each node as a one-row table
 * of its values with an edge to each non-null successor. getDot walks the tree breadth-first using
 * two queues kept in step, one for nodes and one for their numeric ids. The builder and counter
 * are reset on every call, so ids restart at 0 each time.
 */
package at.jku.ssw.pi.graphviz;

import at.jku.ssw.pi.tree234.TreeNode234;

import java.util.Deque;
import java.util.LinkedList;

public class DotMakerTree234 {

    private final TreeNode234 root;
    private StringBuilder sb;
    private int nodeCnt;

    public DotMakerTree234(final TreeNode234 root) {
        this.root = root;
    }

    public String getDot() {
        this.sb = new StringBuilder();
        this.nodeCnt = 0;

        sb.append("digraph MyGraph {\n");
        sb.append("node [shape=plaintext]");

        // walk the tree breadth-first, keeping a node id for each queued node
        final Deque<TreeNode234> q = new LinkedList<>();
        final Deque<Integer> qNodeId = new LinkedList<>();

        q.add(root);
        qNodeId.add(getNextNodeId());

        while (!q.isEmpty()) {

            assert !qNodeId.isEmpty();

            final TreeNode234 cur = q.poll();
            // Both queues are added to and polled together, so this id always belongs to cur.
            final int curId = qNodeId.poll();

            // print actual node:
            sb.append(curId);
            dumpNode(sb, cur).append(System.lineSeparator());

            // enqueue the successors and add an edge to each of them:
            for (int i = 0; i <= cur.size(); i++) {
                final TreeNode234 successor = cur.getSuccessor(i);
                if (successor != null) {
                    // Ids are handed out as successors are enqueued, so they follow breadth-first
                    // order.
                    final int nextId = getNextNodeId();
                    q.add(successor);
                    qNodeId.add(nextId);

                    sb.append(curId).append(" -> ").append(nextId).append(";").
                            append(System.lineSeparator());
                }
            }
        }

        // close the graph
        sb.append("}\n");
        final String res = sb.toString();
        this.sb = null;
        return res;
    }

    private StringBuilder dumpNode(final StringBuilder sb, final TreeNode234 n) {

        sb.append('[').append("label=<")
        .append("<TABLE BORDER=\"0\" CELLBORDER=\"1\" CELLSPACING=\"0\">")
        .append("<TR>");

        for (final char val : n.getValues()) {
            sb.append("<TD>").append(val).append("</TD>");

        }
        sb.append("</TR></TABLE>>];");

        return sb;
    }

    /**
     * Post-increment returns the current count, so the root gets 0 and each later id is one
     * higher.
     */
    private int getNextNodeId() {
        return nodeCnt++;
    }
}
