/*
 * Pins the DOT text of a hash table at width 1.5 with a chain of two more elements, an empty slot
 * shown as -, a deleted slot, and a space escaped in a label.
 */
package at.jku.ssw.pi.dot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import at.jku.ssw.pi.map.Element;

public class DotMakerTest {

	@Test
	public void testHashtable() {
		Element[] table = { new Element("new york", 1), null, new Element("x", 2) };
		table[0].next = new Element("linz", 3);
		table[0].next.next = new Element("wien", 4);
		table[2].isDeleted = true;
		assertEquals("digraph MyGraph {\nnodesep=.05;\nrankdir=LR;\nnode [shape=record,width=.1,height=.1]\n\n"
				+ "tab[width=1.5,label=\"<f1>new\\ york|-|(deleted)\",];\n\n"
				+ "node [shape=box,fixedsize=true,labeloc=\"l\",width=1.5,height=.28]\n"
				+ "node1[label=\"linz\"];\ntab:f1:e->node1:_:w;\nnode2[label=\"wien\"];\nnode1:_:e->node2:_:w;\n}",
				DotMaker.makeDotForHashtable(table, 1.5f));
	}
}
