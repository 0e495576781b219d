/*
 * Lists activity states; getAll returns a fresh array of all six in declaration order.
 */
package app.model;

public enum ActivityState {
    NONE,
    ACTIVE,
    BACK,
    BACKSTAGE,
    SHARE,
    HISTORY;

    public static ActivityState[] getAll() {
        return new ActivityState[] {
                NONE, ACTIVE, BACK, BACKSTAGE, SHARE, HISTORY
        };
    }
}
