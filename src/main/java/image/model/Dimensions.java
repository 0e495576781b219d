/*
 * Value holder for a width, height and depth, with equality and hashing over all three fields.
 */
package image.model;

public class Dimensions {
    public int width;
    public int height;
    public int depth;

    public Dimensions(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Because this compares getClass rather than using instanceof, an instance of a subclass
        // never equals a plain Dimensions.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Dimensions that = (Dimensions)o;

        if (this.width != that.width) {
            return false;
        }
        if (this.height != that.height) {
            return false;
        }
        return this.depth == that.depth;
    }

    @Override
    public int hashCode() {
        // This is a 31-multiplier hash; for example, 2x3x4 gives (31*2+3)*31+4 = 2019. Fields are
        // public and mutable, so changing one after storing the object in a hash map changes its
        // hash.
        int result = this.width;
        result = 31 * result + this.height;
        result = 31 * result + this.depth;
        return result;
    }
}
