/*
 * Describes one category, made of an int id, a name and a list of CategoryItemBean entries, all
 * exposed through plain getters and setters.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class CategoryBean {

    private int id;
    private String name;
    /**
     * The list is stored by reference exactly as passed to setItems and is null until then, so
     * callers should check it before iterating.
     */
    private List<CategoryItemBean> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CategoryItemBean> getItems() {
        return items;
    }

    public void setItems(List<CategoryItemBean> items) {
        this.items = items;
    }

}
