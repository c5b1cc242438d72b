package at.jku.ssw.list;

import at.jku.ssw.Iterator;

/**
 * Index-based list of Object elements, with indices counted from 0. The Iterator here is
 * at.jku.ssw.Iterator, not java.util.
 */
public abstract class List {
    public abstract void insert(int idx, Object e);
    public abstract void insertFirst(Object e);
    public abstract Object get(int idx);
    public abstract Object remove(int idx);
    public abstract Object removeFirst();

    /**
     * Returns the index of the FIRST occurrence of Object e
     * @param e
     * @return
     */
    public abstract int indexOf(Object e);

    /**
     * Returns the index of the LAST occurrence of Object e
     * @param e
     * @return
     */
    public abstract int lastIndexOf(Object e);

    /**
     * Returns size of ths List
     * @return
     */
    public abstract int size();

    public abstract Iterator iterator();
}
