/*
 * Pins the DOT text of a chained hash table at width 1.5: a chained element, an empty slot shown
 * as -, a deleted one, and an escaped space.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class DotMakerTest {

    @Test
    public void testHashtable() {
        final Element[] table = { new Element("x", 1), null, new Element("d", 2) };
        table[0].next = new Element("y z", 3);
        table[2].isDeleted = true;
        Assert.assertEquals("digraph MyGraph {\nnodesep=.05;\nrankdir=LR;\nnode [shape=record,width=.1,height=.1]\n\n"
                + "tab[width=1.5,label=\"<f1>x|-|(deleted)\",];\n\nnode [shape=box,fixedsize=true,labeloc=\"l\",width=1.5,height=.28]\n"
                + "node1[label=\"y\\ z\"];\ntab:f1:e->node1:_:w;\n}", DotMaker.makeDotForHashtable(table, 1.5f));
    }
}
