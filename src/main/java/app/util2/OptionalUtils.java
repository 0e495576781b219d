/*
 * Returns the first Optional if present, otherwise the second, whether present or not.
 */
package app.util2;

import java.util.Optional;

public class OptionalUtils {
    public static <T> Optional<T> firstPresent(Optional<T> optional, Optional<T> optional2) {
        return optional.isPresent() ? optional : optional2;
    }
}
