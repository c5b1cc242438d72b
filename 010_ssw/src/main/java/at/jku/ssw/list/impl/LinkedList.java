/*
 * Stores objects in a doubly linked chain whose head, tail and count fields are kept in step, so
 * the size and both ends are available without walking the chain. Index lookups walk forward from
 * head, and lastIndexOf walks back from tail. Work at index 0 is routed to insertFirst and
 * removeFirst.
 */
package at.jku.ssw.list.impl;

import at.jku.ssw.Iterator;
import at.jku.ssw.list.List;
import at.jku.ssw.list.ListNode;

import java.util.Objects;

public class LinkedList extends List {
    // LinkedList invariant members
    private ListNode head = null;
    /**
     * Both are null when size is 0, and they refer to the same node when size is 1.
     */
    private ListNode tail = null;
    private int size = 0;

    @Override
    public Object get(int idx) {
        // Valid indices run from 0 to size - 1; for example, size 3 accepts 0, 1 and 2.
        if (idx >= size() || idx < 0)
            throw new IndexOutOfBoundsException();

        ListNode p = head;

        for (int i = 0; i < idx; ++i) {
            p = p.next;
        }

        return p.value;
    }

    @Override
    public int indexOf(Object e) {
        int index = 0;

        for (ListNode p = head; p != null; p = p.next) {
            if (Objects.equals(p.value, e)) {
                return index;
            }

            index++;
        }

        return -1;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Object remove(int idx) {
        if (idx >= size || idx < 0) {
            throw new IndexOutOfBoundsException();
        }

        // Corner cases first
        if (idx == 0 || size == 1) {
            return removeFirst();
        } else if (idx == size - 1) {
            Object tmp = tail.value;
            tail = tail.prev;
            tail.next = null;
            size--;

            return tmp;
        }

        // Traverse list to find node
        int at = 0;
        ListNode p = head;
        while (at < idx) {
            at++;
            p = p.next;
        }

        // simple remove
        p.next.prev = p.prev;
        p.prev.next = p.next;
        size--;

        return p.value;
    }

    @Override
    public Iterator iterator() {
        return new LinkedListIterator(head);
    }

    @Override
    public void insert(int idx, Object e) {
        // Unlike get, idx may equal size, which appends after the tail.
        if (idx < 0 || idx > size()) {
            throw new IndexOutOfBoundsException();
        }

        // Corner cases
        if (idx == 0) {
            insertFirst(e);
            return;
        }

        assert tail != null;
        assert head != null;

        ListNode p = head;
        int at = 0;
        ListNode n = new ListNode(e);

        // Traverse list to find node
        while (at < idx) {
            at++;
            p = p.next;
        }

        // The walk leaves p null only when idx equals size; for size 2 and idx 2 it steps past
        // both nodes, so n becomes the tail.
        if (p == null) {
            assert idx == size;
            tail.next = n;
            n.prev = tail;
            tail = n;
            size++;
        } else {
            assert p != null;
            p.prev.next = n;
            n.prev = p.prev;
            n.next = p;
            p.prev = n;
            size++;
        }
    }

    @Override
    public int lastIndexOf(Object e) {
        // Counting down from size - 1 while stepping back from tail keeps idx equal to the
        // position of p.
        int idx = size() - 1;

        for (ListNode p = tail; p != null; p = p.prev) {
            if (Objects.equals(p.value, e)) {
                return idx;
            }

            idx--;
        }

        return -1;
    }

    @Override
    public void insertFirst(Object e) {
        if (size == 0) {
            ListNode n = new ListNode(e);

            head = n;
            tail = n;
            size++;

            return;
        }

        assert tail != null;
        assert head != null;

        ListNode n = new ListNode(e);

        n.next = head;
        head.prev = n;
        head = n;

        size++;
    }

    @Override
    public Object removeFirst() {
        if (tail == null) {
            throw new IndexOutOfBoundsException();
        }

        ListNode p = head;

        // list has more than one element
        if (size > 1) {
            // p is head, so p.prev is null and the new head's back link is cleared.
            p.next.prev = p.prev;
        }

        // list only had one element
        else {
            assert p.next == null;
            tail = p.next;
        }

        head = p.next;
        size--;

        return p.value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (ListNode p = head; p != null; p = p.next) {
            sb.append("[");
            sb.append(p.value);
            sb.append("]");
        }

        return sb.toString();
    }
}
