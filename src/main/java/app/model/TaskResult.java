/*
 * Three task outcomes; getAll returns a new array holding all three.
 */
package app.model;

public enum TaskResult {
    SUCCESS,
    HANDLING,
    FAIL;

    public static TaskResult[] getAll() {
        return new TaskResult[]{
                SUCCESS, HANDLING, FAIL
        };
    }

}
