/*
 * Queue over an ArrayDeque with last-in-first-out order, so poll returns the newest element.
 */
package app.util2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;

public class QueueUtils {
    public static <T> Queue<T> lifoQueue() {
        return Collections.asLifoQueue(new ArrayDeque<>());
    }
}
