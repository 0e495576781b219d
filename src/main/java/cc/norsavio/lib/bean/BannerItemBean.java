package cc.norsavio.lib.bean;

/**
 * One banner entry: the image shown, the action type on a tap (which screen opens), the id
 * that screen needs (category, category item or template) and a web address for link banners.
 */
public class BannerItemBean {

    private int type;
    private int keyId;
    private String url;
    private String imgUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
