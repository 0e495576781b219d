/*
 * Describes one banner group, made of an int id, a name and a list of BannerItemBean entries, all
 * read and written through plain getters and setters.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class BannerBean {

    private int id;
    private String name;
    /**
     * setItems keeps the caller's list reference, so later changes to that list show through
     * getItems; it is null until set, so check before iterating.
     */
    private List<BannerItemBean> items;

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

    public List<BannerItemBean> getItems() {
        return items;
    }

    public void setItems(List<BannerItemBean> items) {
        this.items = items;
    }

}
