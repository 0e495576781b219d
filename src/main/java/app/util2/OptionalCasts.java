/*
 * Returns obj cast to cls, or empty when the cast fails.
 */
package app.util2;

import java.util.Optional;

public class OptionalCasts {
    public static <T> Optional<T> castOptional(Class<T> cls, Object obj) {
        try {
            return Optional.of(cls.cast(obj));
        } catch (ClassCastException e) {
            return Optional.empty();
        }
    }
}
