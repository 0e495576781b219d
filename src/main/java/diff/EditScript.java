/*
 * Collects edits in the order they are added and replays them to a visitor in that same order
 * through apply.
 */
package diff;

import java.util.ArrayList;
import java.util.List;

public class EditScript<T> {


    public final List<Edit<T>> edits = new ArrayList<>();

    /**
     * Keeps are counted apart from inserts and deletes, which share changeCount.
     */
    public int keepCount = 0;
    public int changeCount = 0;


    public void addDelete(Delete<T> delete) {
        edits.add(delete);
        changeCount++;
    }

    public void addInsert(Insert<T> insert) {
        edits.add(insert);
        changeCount++;
    }

    public void addKeep(Keep<T> keep) {
        edits.add(keep);
        keepCount++;
    }

    public void apply(DiffVisitor<T> visitor) {
        for (Edit<T> e : edits) {
            e.accept(visitor);
        }
    }

}
