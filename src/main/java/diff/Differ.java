package diff;

import java.util.List;

public class Differ<T> {
    public final List<T> oldList;
    public final List<T> newList;
    /**
     * Its test(old, new) result decides whether two elements count as matching.
     */
    public final java.util.function.BiPredicate<? super T, ? super T> equalizer;
    public final int[] forwardV;
    public final int[] backwardV;

    public Differ(List<T> oldList, List<T> newList, java.util.function.BiPredicate<? super T, ? super T> equalizer) {
        this.oldList = oldList;
        this.newList = newList;
        this.equalizer = equalizer;
        // Indexes run k + m5 with m5 = ceil((n+m)/2), reaching 2*m5 at most. For n=3, m=2: m5=3,
        // so length 7 covers 0..6. Both arrays are reused by every recursive call.
        int maxLength = oldList.size() + newList.size() + 2;
        this.forwardV = new int[maxLength];
        this.backwardV = new int[maxLength];
    }

    /**
     * Appends edits for old[a, a2) against new[b, b2). Ranges are half-open and a recursion step
     * only splits them around a middle snake.
     */
    public final void buildEdits(int a, int a2, int b, int b2, EditScript<T> editScript) {
        Snake snake = findMiddleSnake(a, a2, b, b2);
        // Falls back to a direct walk when a range is empty or the snake sits at a range corner.
        // Splitting there would not shrink the problem.
        if (snake == null || (snake.getStartX() == a2 && snake.getStartY() == a2 - b2) || (snake.getEndX() == a && snake.getStartY() == a - b)) {
            int x = a, y = b;
            while (x < a2 || y < b2) {
                if (x < a2 && y < b2 && equalizer.test(oldList.get(x), newList.get(y))) {
                    editScript.addKeep(new Keep<>(oldList.get(x)));
                    x++;
                } else {
                    // Prefers deletes when the old range is longer, otherwise inserts; the
                    // old-range branch skips the shared y++.
                    if ((a2 - a) > (b2 - b)) {
                        editScript.addDelete(new Delete<>(oldList.get(x)));
                        x++;
                        continue;
                    } else {
                        editScript.addInsert(new Insert<>(newList.get(y)));
                    }
                }
                y++;
            }
            return;
        }
        // Left part ends where the snake starts; startX - startY is the new-list index there.
        buildEdits(a, snake.getStartX(), b, snake.getStartX() - snake.getStartY(), editScript);
        for (int x = snake.getStartX(); x < snake.getEndX(); x++) {
            editScript.addKeep(new Keep<>(oldList.get(x)));
        }
        // Right part starts at the snake end on the same diagonal.
        buildEdits(snake.getEndX(), a2, snake.getEndX() - snake.getStartY(), b2, editScript);
    }

    /**
     * Extends a snake along its diagonal for as long as the elements match.
     */
    public final Snake followSnake(int x, int y, int a2, int b2) {
        int end = x;
        while (true) {
            // end - y is the new-list index, since y here is the diagonal offset x - y.
            if (end - y < b2 && end < a2 && equalizer.test(oldList.get(end), newList.get(end - y))) {
                end++;
            } else {
                // Snake.startY carries that diagonal offset, not a new-list index.
                return new Snake(x, end, y);
            }
        }
    }

    /**
     * Finds the middle Snake in the Edit Graph of the given ranges, or null if either range is empty.
     */
    public final Snake findMiddleSnake(int a, int a2, int b, int b2) {
        int n = a2 - a;
        int m = b2 - b;
        if (n == 0 || m == 0) {
            return null;
        }
        int delta = n - m;
        int m3 = n + m;
        // Rounds n+m up, so m5 is the most rounds needed before the paths meet.
        int m4 = m3 % 2 == 0 ? m3 : m3 + 1;
        int m5 = m4 / 2;
        // forward and backward D-path endpoints initialized.
        forwardV[m5 + 1] = a;
        // a2 + 1 makes the first reverse step land exactly on a2.
        backwardV[m5 + 1] = a2 + 1;

        for (int d = 0; d <= m5; d++) {
            // compute forward D-paths
            for (int k = -d; k <= d; k += 2) {
                int fk = k + m5;
                if (k == -d || (k != d && forwardV[fk - 1] < forwardV[fk + 1])) {
                    forwardV[fk] = forwardV[fk + 1];
                } else {
                    forwardV[fk] = forwardV[fk - 1] + 1;
                }
                int x = forwardV[fk];
                // Diagonal k means (x - a) - (y - b) = k.
                int y = x + b - a - k;
                while (x < a2 && y < b2 && equalizer.test(oldList.get(x), newList.get(y))) {
                    forwardV[fk] = ++x;
                    y++;
                }
                // check overlap with reverse D-path
                if (delta % 2 != 0 && (delta - d) <= k && k <= (delta + d)) {
                    // Same diagonal k in the reverse array, since rk = fk - delta.
                    int ik = fk - delta;
                    if (backwardV[ik] <= forwardV[fk]) {
                        return followSnake(backwardV[ik], a + k - b, a2, b2);
                    }
                }
            }
            // compute reverse D-paths
            for (int k = delta - d; k <= delta + d; k += 2) {
                int rk = k + m5 - delta;
                if (k == delta - d || (k != delta + d && backwardV[rk + 1] <= backwardV[rk - 1])) {
                    backwardV[rk] = backwardV[rk + 1] - 1;
                } else {
                    backwardV[rk] = backwardV[rk - 1];
                }
                int x = backwardV[rk] - 1;
                int y = x + b - a - k;
                while (x >= a && y >= b && equalizer.test(oldList.get(x), newList.get(y))) {
                    backwardV[rk] = x--;
                    y--;
                }
                // check overlap with forward D-path
                if (delta % 2 == 0 && (-d) <= k && k <= d) {
                    if (backwardV[rk] <= forwardV[rk + delta]) {
                        return followSnake(backwardV[rk], a + k - b, a2, b2);
                    }
                }
            }
        }
        // Reached only if no overlap appears within m5 rounds, which non-empty ranges are not
        // expected to allow.
        throw new RuntimeException("Internal Error");
    }

    public EditScript<T> diff() {
        EditScript<T> editScript = new EditScript<>();
        buildEdits(0, oldList.size(), 0, newList.size(), editScript);
        return editScript;
    }

    public static class Snake {
        public final int startX;
        public final int endX;
        public final int startY;

        public Snake(int startX, int endX, int startY) {
            this.startX = startX;
            this.endX = endX;
            this.startY = startY;
        }

        public int getStartY() {
            return startY;
        }

        public int getEndX() {
            return endX;
        }

        public int getStartX() {
            return startX;
        }
    }

}
