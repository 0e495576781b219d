/*
 * Map helpers that build new HashMaps from iterables or other maps. Each builder walks its input
 * once and applies the given function per element, so duplicate keys resolve by put order. entryOf
 * gives immutable pairs, and MapBuilder fills one map through chained puts.
 */
package app.util2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.function.Function;

public class MapUtils {
    public static <K, V> Map.Entry<K, V> entryOf(K k, V v) {
        // The entry is immutable, so setValue throws UnsupportedOperationException.
        return new AbstractMap.SimpleImmutableEntry<>(k, v);
    }

    /**
     * Duplicate keys keep the later item: ["ab","ac"] indexed by first char gives {a="ac"}.
     */
    public static <T, K> Map<K, T> indexBy(Iterable<T> iterable, Function<T, K> function) {
        return toMap(iterable, item -> entryByFunction(function, item));
    }

    public static <T, K> Entry<K, T> entryByFunction(Function<T, K> function, T t) {
        return entryOf(function.apply(t), t);
    }

    public static <K, V> Optional<V> getOptional(Map<K, V> map, K k) {
        // A missing key and a key mapped to null both give empty.
        return Optional.ofNullable(map.get(k));
    }

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }

    public static <T, K, V> Map<K, List<V>> groupToLists(Iterable<T> iterable, Function<T, Entry<K, V>> function) {
        HashMap<K, List<V>> hashMap = new HashMap<>();
        for (T t : iterable) {
            Entry<K, V> apply = function.apply(t);
            // A list is made the first time a key appears, and values join it in iteration order:
            // grouping ["a","bb","c"] by length gives {1=["a","c"], 2=["bb"]}.
            hashMap.computeIfAbsent(apply.getKey(), k -> newList(k)).add(apply.getValue());
        }
        return hashMap;
    }

    /**
     * Ignores its argument and returns a new mutable, raw ArrayList.
     */
    public static List newList(Object k) {
        return new ArrayList();
    }

    public static <T, K> Map<K, List<T>> groupByKey(Iterable<T> iterable, Function<T, K> function) {
        return groupToLists(iterable, item -> entryByKey(function, item));
    }

    public static <T, K> Entry<K, T> entryByKey(Function<T, K> function, T item) {
        return entryOf(function.apply(item), item);
    }

    public static <T, K, V> Map<K, V> toMap(Iterable<T> iterable, Function<T, Entry<K, V>> function) {
        HashMap<K, V> hashMap = new HashMap<>();
        for (T t : iterable) {
            Entry<K, V> entry = function.apply(t);
            // A later entry with an equal key replaces the earlier value. HashMap accepts a null
            // key.
            hashMap.put(entry.getKey(), entry.getValue());
        }
        return hashMap;
    }

    public static <K1, K2, V> Map<K2, V> mapKeys(Map<K1, V> map, Function<K1, K2> function) {
        HashMap<K2, V> hashMap = new HashMap<>();
        for (Entry<K1, V> entry : map.entrySet()) {
            // If two old keys map to one new key, only one value survives, depending on the source
            // map's iteration order.
            hashMap.put(function.apply(entry.getKey()), entry.getValue());
        }
        return hashMap;
    }

    public static <K, V1, V2> Map<K, V2> mapValues(Map<K, V1> map, Function<V1, V2> function) {
        HashMap<K, V2> hashMap = new HashMap<>();
        for (Entry<K, V1> entry : map.entrySet()) {
            hashMap.put(entry.getKey(), function.apply(entry.getValue()));
        }
        return hashMap;
    }

    public static <K, V> MapBuilder<K, V> newBuilder() {
        return new MapBuilder<>();
    }

    public static class MapBuilder<K, V> {
        public final Map<K, V> map = new HashMap<>();

        /**
         * Returns the live map, not a copy, so later put calls still change it.
         */
        public Map<K, V> getMap() {
            return this.map;
        }

        public MapBuilder<K, V> put(K k, V v) {
            this.map.put(k, v);
            return this;
        }
    }

}
