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
        // Indexes run k + maxD with maxD = ceil((n+m)/2), reaching 2*maxD at most. For n=3, m=2: maxD=3,
        // so length 7 covers 0..6. Both arrays are reused by every recursive call.
        int maxLength = oldList.size() + newList.size() + 2;
        this.forwardV = new int[maxLength];
        this.backwardV = new int[maxLength];
    }

    /**
     * Appends edits for old[a, aEnd) against new[b, bEnd). Ranges are half-open and a recursion step
     * only splits them around a middle snake.
     */
    public final void buildEdits(int a, int aEnd, int b, int bEnd, EditScript<T> editScript) {
        Snake snake = findMiddleSnake(a, aEnd, b, bEnd);
        // Falls back to a direct walk when a range is empty or the snake sits at a range corner.
        // Splitting there would not shrink the problem.
        if (snake == null || (snake.getStartX() == aEnd && snake.getDiagonal() == aEnd - bEnd) || (snake.getEndX() == a && snake.getDiagonal() == a - b)) {
            int x = a, y = b;
            while (x < aEnd || y < bEnd) {
                if (x < aEnd && y < bEnd && equalizer.test(oldList.get(x), newList.get(y))) {
                    editScript.addKeep(new Keep<>(oldList.get(x)));
                    x++;
                } else {
                    // Prefers deletes when the old range is longer, otherwise inserts; the
                    // old-range branch skips the shared y++.
                    if ((aEnd - a) > (bEnd - b)) {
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
        // Left part ends where the snake starts; startX - diagonal is the new-list index there.
        buildEdits(a, snake.getStartX(), b, snake.getStartX() - snake.getDiagonal(), editScript);
        for (int x = snake.getStartX(); x < snake.getEndX(); x++) {
            editScript.addKeep(new Keep<>(oldList.get(x)));
        }
        // Right part starts at the snake end on the same diagonal.
        buildEdits(snake.getEndX(), aEnd, snake.getEndX() - snake.getDiagonal(), bEnd, editScript);
    }

    /**
     * Extends a snake along its diagonal for as long as the elements match.
     */
    public final Snake followSnake(int x, int diagonal, int aEnd, int bEnd) {
        int end = x;
        while (true) {
            // end - diagonal is the new-list index, since diagonal here is the offset x - y.
            if (end - diagonal < bEnd && end < aEnd && equalizer.test(oldList.get(end), newList.get(end - diagonal))) {
                end++;
            } else {
                // Snake.diagonal carries that offset, not a new-list index.
                return new Snake(x, end, diagonal);
            }
        }
    }

    /**
     * Finds the middle Snake in the Edit Graph of the given ranges, or null if either range is empty.
     */
    public final Snake findMiddleSnake(int a, int aEnd, int b, int bEnd) {
        int n = aEnd - a;
        int m = bEnd - b;
        if (n == 0 || m == 0) {
            return null;
        }
        int delta = n - m;
        int sum = n + m;
        // Rounds n+m up, so maxD is the most rounds needed before the paths meet.
        int evenSum = sum % 2 == 0 ? sum : sum + 1;
        int maxD = evenSum / 2;
        // forward and backward D-path endpoints initialized.
        forwardV[maxD + 1] = a;
        // aEnd + 1 makes the first reverse step land exactly on aEnd.
        backwardV[maxD + 1] = aEnd + 1;

        for (int d = 0; d <= maxD; d++) {
            // compute forward D-paths
            for (int k = -d; k <= d; k += 2) {
                int fk = k + maxD;
                if (k == -d || (k != d && forwardV[fk - 1] < forwardV[fk + 1])) {
                    forwardV[fk] = forwardV[fk + 1];
                } else {
                    forwardV[fk] = forwardV[fk - 1] + 1;
                }
                int x = forwardV[fk];
                // Diagonal k means (x - a) - (y - b) = k.
                int y = x + b - a - k;
                while (x < aEnd && y < bEnd && equalizer.test(oldList.get(x), newList.get(y))) {
                    forwardV[fk] = ++x;
                    y++;
                }
                // check overlap with reverse D-path
                if (delta % 2 != 0 && (delta - d) <= k && k <= (delta + d)) {
                    // Same diagonal k in the reverse array, since rk = fk - delta.
                    int rk = fk - delta;
                    if (backwardV[rk] <= forwardV[fk]) {
                        return followSnake(backwardV[rk], a + k - b, aEnd, bEnd);
                    }
                }
            }
            // compute reverse D-paths
            for (int k = delta - d; k <= delta + d; k += 2) {
                int rk = k + maxD - delta;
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
                        return followSnake(backwardV[rk], a + k - b, aEnd, bEnd);
                    }
                }
            }
        }
        // Reached only if no overlap appears within maxD rounds, which non-empty ranges are not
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
        public final int diagonal;

        public Snake(int startX, int endX, int diagonal) {
            this.startX = startX;
            this.endX = endX;
            this.diagonal = diagonal;
        }

        public int getDiagonal() {
            return diagonal;
        }

        public int getEndX() {
            return endX;
        }

        public int getStartX() {
            return startX;
        }
    }

}
