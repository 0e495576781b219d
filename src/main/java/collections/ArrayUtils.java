/*
 * Wraps an array as a fixed-size list backed by that array.
 */
package collections;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    public static <T> List<T> toList(T[] arr) {
        return Arrays.asList(arr);
    }
}
