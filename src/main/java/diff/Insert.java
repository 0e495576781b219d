/*
 * Edit that adds a new-list value, dispatched to visitInsert.
 */
package diff;

public class Insert<T> extends Edit<T> {
    public Insert(T t) {
        super(t);
    }

    @Override
    public void accept(DiffVisitor<T> visitor) {
        visitor.visitInsert(getValue());
    }
}
