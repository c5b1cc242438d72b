/*
 * Builds Graphviz DOT text for a hashtable array. One record node holds every slot, and each
 * slot's overflow chain becomes a row of box nodes linked left to right. getDot clears the shared
 * builder, then table() and chains() append in that order. Both count chained slots the same way,
 * so ports f1, f2 and so on match the edges drawn later.
 */
package at.jku.ssw.pi.dot;

import at.jku.ssw.pi.map.Element;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

class DotMakerHashtable {
    private final StringBuilder b;
    private final Element[] hashtable;

    private float width;
    private DecimalFormat decimalFormat;

    DotMakerHashtable(Element[] hashtable) {
        // The default width 2.9 applies to the table and to the chain nodes.
        this(hashtable,2.9f);
    }

    DotMakerHashtable(Element[] hashtable, float width) {
        super();
        this.b = new StringBuilder();
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        // With '.' as separator and pattern "#.#", DOT gets one decimal in any locale: 2.9f prints
        // as 2.9 and 3.0f as 3.
        this.decimalFormat = new DecimalFormat("#.#", symb);
        this.hashtable = hashtable;
        this.width = width;
    }

    String getDot() {
        // Clearing first lets getDot be called repeatedly without duplicating output.
        b.setLength(0);
        b.append("digraph MyGraph {\n");
        b.append("nodesep=.05;\nrankdir=LR;\n");
        table();
        chains();
        b.append("}");
        return b.toString();
    }

    private void table() {
        int nextId = 0;
        b.append("node [shape=record,width=.1,height=.1]\n\n");
        // Tabelle ausgeben
        b.append(String.format("tab[width=%s,", decimalFormat.format(width)));
        b.append("label=\"");
        for (Element n : hashtable) {
            if (n != null) {
                // Only slots that have a chain get a port, numbered in the same order in which
                // chains() increments nextId.
                if (n.next != null) {
                    b.append(String.format("<f%d>", ++nextId));
                }
                if (!n.isDeleted) {
                    b.append(escapeSpaces(n.key.toString()));
                } else {
                    b.append("(deleted)");
                }
            } else {
                b.append('-');
            }
            b.append('|');
        }
        // Drops the trailing '|' separator; an empty array has none to remove.
        if (hashtable.length > 0) {
            b.delete(b.length() - 1, b.length());
        }
        b.append("\",");
        b.append("]");
        b.append(";\n\n");
    }

    private void chains() {
        int nextNodeId = 0;
        int nextId = 0;
        b.append("node [shape=box,fixedsize=true,labeloc=\"l\",");
        b.append(String.format("width=%s,height=.28]\n", decimalFormat.format(width)));
        for (Element n : hashtable) {
            if (n != null && n.next != null) {
                // The slot's own element is already shown in the table, so its chain starts at the
                // element after it.
                Element p = n.next;
                if (p != null)
                    nextId++;
                for (; p != null; p = p.next) {
                    b.append(String.format("node%d[label=\"", ++nextNodeId));
                    b.append(escapeSpaces(p.key.toString()));
                    b.append("\"];\n");
                    // The first chain node is linked from its slot's port, and each later one from
                    // the node before it.
                    if (p == n.next) {
                        b.append(String.format("tab:f%d:e->node%d:_:w;\n", nextId, nextNodeId));
                    } else {
                        b.append(String.format("node%d:_:e->node%d:_:w;\n", nextNodeId - 1, nextNodeId));
                    }
                }
            }
        }
    }

	private String escapeSpaces(String s) {
		StringBuilder b = new StringBuilder(s);

		// Walking backwards keeps inserted backslashes from shifting characters not yet checked,
		// so "a b" becomes "a\ b".
		for (int i = b.length() - 1; i >= 0; i--) {
			if (b.charAt(i) == ' ') {
				b.insert(i, '\\');
			}
		}
		return b.toString();
	}
}
