package at.jku.ssw.pi.list;

import at.jku.ssw.pi.Iterator;

/**
 * Abstrakte Basisklasse fuer einfach, doppelt, sortierte, etc. verknuepfte Listen.
 */
public abstract class List {

    /**
     * Fuegt einen neuen Eintrag value an die Position index ein.
     *
     * @param index Position 0 <= index <= size().
     * @param value Neuer Wert.
     * @throws IndexOutOfBoundsException wenn index < 0, index > size()
     */
    public abstract void insert(int index, Object value);

    /**
     * Appends value as the new last entry, at position size().
     */
    public abstract void insertLast(Object value);

    /**
     * Liefert den Wert des Eintrags index.
     *
     * @param index Position 0 <= index < size().
     * @return Wert des Eintrags
     * @throws IndexOutOfBoundsException wenn index < 0, index >= size()
     */
    public abstract Object get(int index);

    /**
     * Entfernt den Wert von Eintrag index.
     *
     * @param index Position 0 <= index < size()
     * @return Wert des entfernten Eintrags
     * @throws IndexOutOfBoundsException wenn index < 0, index >= size()
     */
    public abstract Object remove(int index);

    /**
     * Removes the last entry and returns its value.
     */
    public abstract Object removeLast();

    /**
     * Position of the first entry equal to value, or -1 if there is none.
     */
    public abstract int indexOf(Object value);

    /**
     * Position of the last entry equal to value, or -1 if there is none.
     */
    public abstract int lastIndexOf(Object value);

    /**
     * Liefert die Anzahl der Elemente.
     */
    public abstract int size();

    /**
     * Liefert einen Iterator in der Reihenfolge wie die Elemente in der Liste gespeichert sind.
     */
    public abstract Iterator iterator();

    /**
     * Gives direct access to the first node of the node chain.
     */
    public abstract ListNode getHead();

}
