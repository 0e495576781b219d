/*
 * Abstract base for content values; TextContent wraps one string and prints it as is, or "null".
 */
package app.tree;

public abstract class Content {

    public final static class TextContent extends Content {
        public final String text;

        public TextContent(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return String.format("%s", text);
        }
    }
}
