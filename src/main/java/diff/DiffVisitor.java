/*
 * Callback per edit kind, invoked as EditScript.apply walks the edits in order.
 */
package diff;

public interface DiffVisitor<T> {

    void visitKeep(T t);

    void visitInsert(T t);

    void visitDelete(T t);

}
