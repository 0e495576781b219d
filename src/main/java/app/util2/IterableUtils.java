/*
 * Iterable and Iterator helpers. Methods returning Iterable are lazy views: nothing is read until
 * iteration, and each iterator() call walks the source again through a sequential stream or a
 * wrapping iterator. last, firstOrDefault and firstOptional read eagerly, through a single
 * iterator.
 */
package app.util2;

import java.util.Iterator;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class IterableUtils {
    /**
     * Walks the whole iterator to reach the final element. An empty iterable gives empty, and a
     * null last element makes Optional.of throw NullPointerException.
     */
    public static <T> Optional<T> last(Iterable<? extends T> iterable) {
        Iterator<? extends T> iterator = iterable.iterator();
        if (iterator.hasNext()) {
            T t;
            do {
                t = iterator.next();
            } while (iterator.hasNext());
            return Optional.of(t);
        }
        return Optional.empty();
    }

    /**
     * Returns t only when the iterable is empty. A null first element is returned as null.
     */
    public static <T> T firstOrDefault(Iterable<? extends T> iterable, T t) {
        Iterator<? extends T> iterator = iterable.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return t;
    }

    public static <T> Optional<T> firstOptional(Iterable<? extends T> iterable) {
        Iterator<? extends T> iterator = iterable.iterator();
        if (iterator.hasNext()) {
            return Optional.of(iterator.next());
        }
        return Optional.empty();
    }

    /**
     * The raw Iterator cast is needed because the stream stays typed as T. Only elements passing
     * cls.isInstance get through, so each one is an R.
     */
    public static <T, R> Iterable<R> filterInstances(Iterable<T> iterable, Class<R> cls) {
        return () -> (Iterator) toStream(iterable).filter(cls::isInstance).iterator();
    }

    public static <T> Iterable<T> concat(Iterable<T> iterable, Iterable<T> iterable2) {
        return () -> Stream.concat(toStream(iterable), toStream(iterable2)).iterator();
    }

    public static <T> Iterable<T> filter2(Iterable<T> iterable, Predicate<T> predicate) {
        return () -> toStream(iterable).filter(predicate).iterator();
    }

    public static <T, R> Iterable<R> map(Iterable<T> iterable, Function<T, R> function) {
        return () -> mapIterator(iterable.iterator(), function);
    }

    /**
     * Indexes restart at 0 for each new iterator: ["a","b"] yields f(0,"a") then f(1,"b").
     */
    public static <T, R> Iterable<R> mapIndexed(Iterable<T> iterable, BiFunction<Integer, T, R> biFunction) {
        return () -> withIndex(iterable.iterator(), biFunction);
    }

    public static <T, R> Iterable<R> flatMap2(Iterable<T> iterable, Function<T, Iterable<R>> function) {
        return flatten(map(iterable, function));
    }

    private static <T> Stream<T> streamOf(Iterable<T> iterable) {
        return IterableUtils.toStream(iterable);
    }


    /**
     * Each inner iterable is streamed in turn, so the order is outer first, then inner.
     */
    public static <T> Iterable<T> flatten(Iterable<? extends Iterable<T>> iterable) {
        return () -> toStream(iterable).flatMap(inner -> streamOf(inner)).iterator();

    }

    /**
     * The function runs only when next() is called, once per element. remove() is left to the
     * Iterator default, which throws UnsupportedOperationException.
     */
    public static <T, R> Iterator<R> mapIteratorLazily(Iterator<T> it, Function<T, R> function) {
        return new Iterator<R>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public R next() {
                return function.apply(it.next());
            }
        };
    }

    public static <T, R> Iterator<R> mapIndexedIterator(Iterator<T> it, BiFunction<Integer, T, R> biFunction) {
        return new Iterator<R>() {
            // The counter belongs to this iterator instance, so separate iterations never share
            // indexes.
            public int index = 0;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public R next() {
                return biFunction.apply(index++, it.next());
            }
        };
    }

    public static <T, R> Iterator<R> mapIterator(Iterator<T> it, Function<T, R> function) {
        return mapIteratorLazily(it, function);
    }

    public static <T, R> Iterator<R> withIndex(Iterator<T> it, BiFunction<Integer, T, R> biFunction) {
        return mapIndexedIterator(it, biFunction);
    }

    /**
     * Creates a sequential, not parallel, stream over the iterable's spliterator.
     */
    public static <T> Stream<T> toStream(Iterable<T> iterable) {
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
