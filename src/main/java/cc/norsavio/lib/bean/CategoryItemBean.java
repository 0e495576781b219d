package cc.norsavio.lib.bean;

/**
 * One item (sub-category) of a template category. categoryId is not sent by the server; the
 * search screen stamps the parent category's id on the item.
 */
public class CategoryItemBean {

    private int id;
    private String name;
    private int categoryId;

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

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
