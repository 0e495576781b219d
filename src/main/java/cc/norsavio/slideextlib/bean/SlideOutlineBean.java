/*
 * Mutable holder for one outline entry: title text, an int type that defaults to 0, a
 * string-to-string map named elements, and the fields mk and k.
 */
package cc.norsavio.slideextlib.bean;

import java.util.Map;

public class SlideOutlineBean {
    private String mk;
    private String k;

    private String title;
    private int type;
    /**
     * Stored by reference: the map passed to setElements is the same object getElements returns,
     * so later edits made through either side are shared.
     */
    private Map<String, String> elements;

    public Map<String, String> getElements() {
        return elements;
    }

    public String getK() {
        return k;
    }

    public String getMk() {
        return mk;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setElements(Map<String, String> elements) {
        this.elements = elements;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
