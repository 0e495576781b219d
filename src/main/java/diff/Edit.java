/*
 * One edit holding a value; subclasses route accept to one visitor method.
 */
package diff;

public abstract class Edit<T> {

    public final T value;

    public Edit(T t) {
        value = t;
    }

    public T getValue() {
        return value;
    }

    public abstract void accept(DiffVisitor<T> visitor);

}
