/*
 * Set builders. setOf copies its varargs into a new mutable HashSet, collapsing duplicates. toSet
 * collects an iterable through Collectors.toSet, which does not promise a set type or mutability.
 */
package app.util2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class SetUtils {
    @SafeVarargs
    public static <T> Set<T> setOf(T... tArr) {
        HashSet set = new HashSet();
        set.addAll(Arrays.asList(tArr));
        return set;
    }

    public static <T> Set<T> toSet(Iterable<T> iterable) {
        return IterableUtils.toStream(iterable).collect(Collectors.toSet());
    }
}
