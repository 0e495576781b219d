/*
 * Mutable holder for one element: an id, a type string, float geometry (left, top, width, height,
 * rotate), a default color and font name, and a content string, with plain getters and setters
 * that store values unchecked. Numbers default to 0 and strings to null.
 */
package cc.norsavio.slidelib.bean;

public class ElementBean {
    private String id;
    private String type;
    private float width;
    private float height;
    /**
     * Both coordinates are float here, while ElementAttrsBean keeps left and top as double, so
     * moving a position from there to here needs a narrowing cast.
     */
    private float top;
    private float left;
    private float rotate;
    /**
     * Kept as text; no color format is checked.
     */
    private String defaultColor;
    //默认字体名称
    private String defaultFontName;
    /**
     * Held as one opaque string; nothing here parses or validates it.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getDefaultFontName() {
        return defaultFontName;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public float getLeft() {
        return left;
    }

    public float getRotate() {
        return rotate;
    }

    public float getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setDefaultFontName(String defaultFontName) {
        this.defaultFontName = defaultFontName;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
