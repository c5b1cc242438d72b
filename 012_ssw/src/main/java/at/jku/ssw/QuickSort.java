/*
 * Sorts in place with a recursive quicksort that uses the first element of each range as pivot,
 * and skips the work when the array is empty or already in order. The array and comparator are
 * kept in fields so the helpers can share them, and each sort call overwrites them.
 */
package at.jku.ssw;

import java.util.Comparator;

public class QuickSort extends Sorter {
    private static final boolean DEBUGGING = false;

    private Object[] userArray;

    private Comparator userCmp;

    @Override
    public Object[] sort(Object[] data, Comparator cmp) {
        userArray = data;
        userCmp = cmp;

        if(userArray.length > 0 && !isAlreadySorted()) {
            quicksort(0, userArray.length - 1);

            if(isAlreadySorted())
                return data;
        }

        return data;
    }

    private void quicksort(int p, int r) {
        if(p < r) {
            int q = partition(p, r);

            // Keeps both recursive ranges shorter than (p, r), so the recursion always shrinks.
            if(q == r)
                q--;
            quicksort(p, q);
            quicksort(q + 1, r);
        }
    }

    /**
     * Moves hi down over elements not below the pivot and lo up over elements below it, swapping
     * stray pairs; it returns the index where the two meet.
     */
    private int partition(int lo, int hi) {
        Object pivot = userArray[lo];

        while(true) {
            while(userCmp.compare(userArray[hi], pivot) >= 0 && lo < hi)
                hi--;

            while(userCmp.compare(userArray[lo], pivot) < 0 && lo < hi)
                lo++;

            if(lo < hi) {
                // Austausch...
                Object temp = userArray[lo];
                userArray[lo] = userArray[hi];
                userArray[hi] = temp;
            } else
                return hi;
        }
    }

    // 'Schnelle' Pruefung, ob alles sortiert ist.
    private boolean isAlreadySorted() {
        // One pass that stops at the first descent; e.g. [1,3,2] returns false at i = 2.
        for(int i = 1; i < userArray.length; i++)
            if(userCmp.compare(userArray[i], userArray[i - 1]) < 0)
                return false;

        return true;
    }
}
