package at.jku.ssw.pi.tree234;

import java.util.LinkedList;
import java.util.List;

public class TreeNode234 {

    public static final int MAX_VALUES = 3;
    private final List<Character> values = new LinkedList<>();
    /**
     * One more successor slot than values: 3 values separate 4 subtrees.
     */
    private final TreeNode234[] successors = new TreeNode234[MAX_VALUES + 1];

    /**
     *
     * @param i the index where the new value shall be inserted.
     * @param value the value to insert.
     * @throws IllegalArgumentException if the node is already full.
     */
    public void insertValue(final int i, final char value) {
        // Fails before any change, so a full node is left untouched.
        if (values.size() >= MAX_VALUES) {
            throw new IllegalArgumentException("Nodes capacity exceeded!");
        }
        // Inserting before existing values moves successor links from i onward one slot right and
        // leaves slot i empty for the caller to set. Appending at the end leaves the links as they
        // are.
        if (i < values.size()) {
            shiftSuccessors(i);
        }
        values.add(i, value);
    }

    private void shiftSuccessors(final int startIdx) {
        // Starts at length - 2 so the last slot receives its left neighbour and nothing is written
        // past the array.
        for (int i = successors.length - 2; i >= startIdx; i--) {
            // shift successor to the right by one index.
            successors[i + 1] = successors[i];
        }
        // clear the link at the start index
        successors[startIdx] = null;
    }

    /**
     *
     * @param i the index of the value to remove.
     * @return the removed value.
     * @throws IllegalArgumentException if an invalid value index is given.
     */
    public char removeValue(final int i) {
        if (i < 0 || i >= values.size()) {
            throw new IllegalArgumentException("Invalid value index.");
        }
        return values.remove(i);
    }

    public char[] getValues() {
        // Returns a new array, so changes to it do not alter the node.
        final char[] res = new char[values.size()];

        int i = 0;
        for (final Character val : values) {
            res[i++] = val;
        }
        return res;
    }

    public char getValue(final int i) {
        if (i < 0 || i >= values.size()) {
            throw new IllegalArgumentException("Invalid value index.");
        }
        return values.get(i);
    }

    public int size() {
        return values.size();
    }

    public TreeNode234 getSuccessor(final int i) {
        return successors[i];
    }

    public void setSuccessor(final int i, final TreeNode234 succ) {
        successors[i] = succ;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public boolean isLeaf() {
        // Checks every slot, not only the first size() + 1.
        for (final TreeNode234 successor : successors) {
            if (successor != null) {
                return false;
            }
        }
        return true;
    }
}
