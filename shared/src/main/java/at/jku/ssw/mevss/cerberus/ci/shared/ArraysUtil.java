/*
 * Static helpers for slicing, concatenating, creating and searching arrays. merge builds its
 * result through reflection, so callers get an array of the requested element class. The contains
 * overloads return false for a null array instead of throwing.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.IntFunction;

public class ArraysUtil {

    /**
     * Throwing here stops the class from being instantiated, even through reflection.
     */
    private ArraysUtil() {
        super();
        throw new Error();
    }

    /**
     * from is inclusive and to is exclusive: for an array of length 3, from 1 and to 3 yield
     * elements 1 and 2.
     */
    public static <T> T[] subarray(T[] array, int from, int to, IntFunction<T[]> toArray) {
        return Arrays.stream(array, from, to).toArray(toArray);
    }

    @SafeVarargs
    public static <T> T[] append(Class<T> clazz, T[] array, T... elements) {
        return merge(clazz, array, elements);
    }

    @SafeVarargs
    public static <T> T[] merge(Class<T> clazz, T[]... arrays) {
        // Arrays are concatenated in argument order; create sizes the result from the stream's
        // element count.
        return Arrays.stream(arrays).flatMap(array -> Arrays.stream(array)).toArray(l -> create(clazz, l));
    }

    public static <T> T[] create(Class<T> clazz, int length) {
        return (T[]) Array.newInstance(clazz, length);
    }

    public static <T> boolean contains(T[] haystack, T needle) {
        return haystack == null ? false : Arrays.stream(haystack).parallel().anyMatch(straw -> straw.equals(needle));
    }

    public static boolean contains(long[] haystack, long needle) {
        return haystack == null ? false : Arrays.stream(haystack).parallel().anyMatch(straw -> straw == needle);
    }

    public static boolean contains(int[] haystack, int needle) {
        return haystack == null ? false : Arrays.stream(haystack).parallel().anyMatch(straw -> straw == needle);
    }

    /**
     * Returns the position of the first element equal to needle, or -1 when none matches.
     */
    public static <T> int indexOf(T[] haystack, T needle) {
        for (int i = 0; i < haystack.length; i++) {
            if (haystack[i].equals(needle)) {
                return i;
            }
        }

        return -1;
    }

    public static int indexOf(long[] haystack, long needle) {
        for (int i = 0; i < haystack.length; i++) {
            if (haystack[i] == needle) {
                return i;
            }
        }

        return -1;
    }
}
