/*
 * Edit that retains a value present in both lists, dispatched to visitKeep.
 */
package diff;

public class Keep<T> extends Edit<T> {
    public Keep(T t) {
        super(t);
    }

    @Override
    public void accept(DiffVisitor<T> visitor) {
        visitor.visitKeep(getValue());
    }
}
