/*
 * Edit that removes an old-list value, dispatched to visitDelete.
 */
package diff;

public class Delete<T> extends Edit<T> {
    public Delete(T t) {
        super(t);
    }

    @Override
    public void accept(DiffVisitor<T> visitor) {
        visitor.visitDelete(getValue());
    }
}
