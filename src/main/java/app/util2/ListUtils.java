/*
 * Eager list versions of the IterableUtils operations. Each method walks its input once at call
 * time and returns a new list, except emptyList and singletonList, which return the immutable
 * Collections forms. Mapping, filtering and flattening keep the source order.
 */
package app.util2;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListUtils {
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> List<T> singletonList(T t) {
        return Collections.singletonList(t);
    }

    /**
     * A null first element makes Optional.of throw NullPointerException. An empty list gives
     * empty.
     */
    public static <T> Optional<T> firstOf(List<T> list) {
        return list.isEmpty() ? Optional.empty() : Optional.of(list.get(0));
    }

    public static <T> List<T> toList(Iterable<T> iterable) {
        return IterableUtils.toStream(iterable).collect(Collectors.toList());
    }

    public static <T, R> List<R> mapToList(Iterable<T> iterable, Function<T, R> function) {
        return IterableUtils.toStream(iterable).map(function).collect(Collectors.toList());
    }

    /**
     * Indexes start at 0 and follow iteration order: ["x","y"] gives [f(0,"x"), f(1,"y")].
     */
    public static <T, R> List<R> mapIndexedToList(Iterable<T> iterable, BiFunction<Integer, T, R> biFunction) {
        return toList(IterableUtils.mapIndexed(iterable, biFunction));
    }

    public static <T> List<T> filterToList(Iterable<T> iterable, Predicate<T> predicate) {
        return IterableUtils.toStream(iterable).filter(predicate).collect(Collectors.toList());
    }

    public static <T, R> List<R> flatMapToList(Iterable<T> iterable, Function<T, Iterable<R>> function) {
        // Each element's Iterable is streamed in place, so results stay grouped per element, in
        // order.
        return IterableUtils.toStream(iterable).flatMap(item -> applyToStream(function, item)).collect(Collectors.toList());
    }

    public static <T> List<T> concatToList(Iterable<T> iterable, Iterable<T> iterable2) {
        return Stream.concat(IterableUtils.toStream(iterable), IterableUtils.toStream(iterable2)).collect(Collectors.toList());
    }

    /**
     * Applies the function, then wraps the returned Iterable as a sequential stream.
     */
    public static <T, R> Stream<R> applyToStream(Function<T, Iterable<R>> function, T t) {
        return IterableUtils.toStream(function.apply(t));
    }

}
