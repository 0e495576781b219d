package model;

/**
 * One app a document can be shared to: the share menu's icon and label, and the component that
 * receives the share intent. Sorted by {@link #getSort()} (ascending) in the share menu.
 */
public class ShareTarget implements Comparable<ShareTarget> {

    private int type;
    private int icon;
    private String packageName;
    private String className;
    private String name;
    private int sort;

    public ShareTarget() {
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }

    @Override
    public int compareTo(ShareTarget other) {
        return Integer.compare(sort, other.sort);
    }
}
