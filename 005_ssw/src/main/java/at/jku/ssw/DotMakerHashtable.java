/*
 * Renders a chained hash table as DOT. table() draws the bucket array as one record of fields, and
 * chains() draws each bucket's further elements as boxes linked left to right from that bucket's
 * field.
 */
package at.jku.ssw;

import java.util.Locale;

class DotMakerHashtable {

	private final Element[] hashtable;
	private final StringBuilder b = new StringBuilder();
	private float width;

	DotMakerHashtable(Element[] table) {

		this(table, 2.9f);
	}

	DotMakerHashtable(Element[] table, float width) {
		this.hashtable = table;
		this.width = width;
	}

	String getDot() {

		b.setLength(0);
		b.append("digraph MyGraph {\n");
		b.append("nodesep=.05;\nrankdir=LR;\n");
		table();
		chains();
		b.append("}");
		return b.toString();
	}

	private void table() {

		b.append("node [shape=record,width=.1,height=.1]\n\n");
		b.append(String.format(Locale.ROOT, "tab[width=%.1f,", width));
		b.append("label=\"");
		int ctr = 0;

		for (Element e : hashtable) {
			if (e != null) {
				// Only buckets with a chain get a port, numbered in table order; chains() counts
				// with basisCtr in the same order, so port f2 is the second chained bucket.
				if (e.next != null) {
					b.append(String.format("<f%d>", ++ctr));
				}
				b.append(escapeSpaces(e.key.toString()));
			} else {
				b.append('-');
			}
			b.append('|');
		}
		if (hashtable.length > 0) {
			b.delete(b.length() - 1, b.length());
		}
		b.append("\",");
		b.append("]");
		b.append(";\n\n");
	}

	private void chains() {

		int cnt = 0;
		int basisCtr = 0;
		b.append("node [shape=box,fixedsize=true,labeloc=\"l\",");
		b.append(String.format(Locale.ROOT, "width=%.1f,height=.28]\n", width));
		for (Element e : hashtable) {
			if (e != null && e.next != null) {
				Element olist = e.next;
				if (olist != null) {
					basisCtr++;
				}
				while (olist != null) {
					b.append(String.format("node%d[label=\"", ++cnt));
					b.append(escapeSpaces(olist.key.toString()));
					b.append("\"];\n");
					// The first chain element hangs off its bucket's port; later ones link from
					// the box drawn just before, number cnt - 1.
					if (olist == e.next) {
						b.append(String.format("tab:f%d:e->node%d:_:w;\n", basisCtr, cnt));
					} else {
						b.append(String.format("node%d:_:e->node%d:_:w;\n", cnt - 1, cnt));
					}
					olist = olist.next;
				}
			}
		}
	}

	private String escapeSpaces(String str) {

		StringBuilder s = new StringBuilder(str);
		// Walks backwards so an inserted backslash never shifts characters still to be checked; "a
		// b" becomes "a\ b".
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) == ' ') {
				s.insert(i, '\\');
			}
		}
		return s.toString();
	}

}
