/*
 * Renders an Element array as Graphviz dot text. getDot clears the shared builder and writes the
 * graph header, then table() emits one record node with a field per slot, and chains() emits a box
 * per chained element plus its edges. Both passes number chained slots in the same array order, so
 * each fN port in the record matches a tab:fN edge source.
 */
package at.jku.ssw;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The Class DotMakerHashtable.
 */
class DotMakerHashtable {
    private final Element[] hashtable;
    /**
     * Shared output buffer; getDot clears it first, so repeated calls return the same text instead
     * of accumulating.
     */
    private final StringBuilder b = new StringBuilder();
    private float width;
    private DecimalFormat decimalFormat;

    /**
     * Instantiates a new dot maker hashtable.
     *
     * @param hashtable the hashtable
     */
    DotMakerHashtable(final Element[] hashtable) {
        this(hashtable, 2.9f);
    }

    DotMakerHashtable(final Element[] hashtable, final float width) {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        // A forced '.' separator keeps widths locale-independent, and #.# drops trailing zeros,
        // e.g. 2.9f prints as 2.9 and 1.0f as 1.
        decimalFormat = new DecimalFormat("#.#", symbols);
        this.hashtable = hashtable;
        this.width = width;
    }

    /**
     * Gets the dot.
     *
     * @return the dot
     */
    String getDot() {
        b.setLength(0);
        b.append("digraph MyGraph {\n");
        b.append("nodesep=.05;\nrankdir=LR;\n");
        table();
        chains();
        b.append("}");
        return b.toString();
    }

    /**
     * Appends the record node showing the table slots.
     */
    private void table() {
        int nextId = 0;
        b.append("node [shape=record,width=.1,height=.1]\n\n");
        b.append(String.format("tab[width=%s,", decimalFormat.format(width)));
        b.append("label=\"");
        for (final Element n : hashtable) {
            if (n != null) {
                // Only slots with a chain get a port, numbered from 1 in slot order.
                if (n.next != null) {
                    b.append(String.format("<f%d>", ++nextId));
                }
                if (!n.isDeleted) {
                    // Deleted entries show a marker instead of their key.
                    b.append(escapeSpaces(n.key.toString()));
                } else {
                    b.append("(deleted)");
                }
            } else {
                b.append('-');
            }
            b.append('|');
        }

        if (hashtable.length > 0) {
            // Removes the '|' after the last field; skipped for an empty table, where none was
            // written.
            b.delete(b.length() - 1, b.length());
        }
        b.append("\",");
        b.append("]");
        b.append(";\n\n");
    }

    /**
     * Appends the overflow chain nodes and their edges.
     */
    private void chains() {
        int nextNodeId = 0;
        int nextId = 0;
        b.append("node [shape=box,fixedsize=true,labeloc=\"l\",");
        b.append(String.format("width=%s,height=.28]\n", decimalFormat.format(width)));
        for (final Element n : hashtable) {
            if (n != null && n.next != null) {
                Element p = n.next;
                // nextId advances once per chained slot, naming the same fN port that table()
                // assigned.
                if (p != null) {
                    nextId++;
                }
                for (; p != null; p = p.next) {
                    // node number
                    b.append(String.format("node%d[label=\"", ++nextNodeId));
                    b.append(escapeSpaces(p.key.toString()));
                    b.append("\"];\n");

                    // edge from the left neighbor
                    if (p == n.next) {
                        // The first chain element links from the table port. Later ones link from
                        // the previous node, whose id is one less because ids run consecutively
                        // within a chain.
                        b.append(String.format("tab:f%d:e->node%d:_:w;\n", nextId, nextNodeId));
                    } else {
                        b.append(String.format("node%d:_:e->node%d:_:w;\n",
                                nextNodeId - 1, nextNodeId));
                    }
                }
            }
        }
    }

    /**
     * Escape spaces.
     *
     * @param s the string to escape
     * @return the string
     */
    private String escapeSpaces(final String s) {
        final StringBuilder b = new StringBuilder(s);
        // Walks backwards so each inserted backslash only shifts characters already checked; "a b"
        // becomes "a\ b".
        for (int i = b.length() - 1; i >= 0; i--) {
            if (b.charAt(i) == ' ') {
                b.insert(i, '\\');
            }
        }
        return b.toString();
    }
}
