/*
 * A LinkedList kept ordered by the comparator. Each insertion appends and then re-sorts the whole
 * list, so index-based and first/last inserts ignore the position asked for.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class SortedLinkedList<T> extends LinkedList<T> {

    private static final long serialVersionUID = -2320875604230927008L;

    private final Comparator<T> comparator;

    public SortedLinkedList(Comparator<T> comparator) {
        super();
        this.comparator = comparator;
    }

    @Override
    public boolean add(T e) {
        boolean result = super.add(e);
        Collections.sort(this, comparator);
        return result;
    }

    /**
     * indexOf uses equals, so when an equal element is already present this returns the first
     * equal one's position.
     */
    public int addAndGetIndex(T e) {
        add(e);
        return indexOf(e);
    }

    @Override
    public void add(int index, T element) {
        add(element);
    }

    @Override
    public void addFirst(T e) {
        add(e);
    }

    @Override
    public void addLast(T e) {
        add(e);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        // Inserts at the index and then re-sorts, so the index has no effect on the final order.
        boolean result = super.addAll(index, c);
        Collections.sort(this, comparator);
        return result;
    }
}
