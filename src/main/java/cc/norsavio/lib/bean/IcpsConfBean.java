/*
 * Groups five strings, one per named key, each with its own getter and setter and no logic joining
 * them.
 */
package cc.norsavio.lib.bean;

public class IcpsConfBean {

    /**
     * The keys match those in BaseUrlsConfBean but are stored separately, so a key added or
     * renamed here must be changed there too.
     */
    private String ruoqian;
    private String baokun;
    private String hanjing;
    private String naoqiang;
    private String kuiruan;

    public String getRuoqian() {
        return ruoqian;
    }

    public void setRuoqian(String ruoqian) {
        this.ruoqian = ruoqian;
    }

    public String getBaokun() {
        return baokun;
    }

    public void setBaokun(String baokun) {
        this.baokun = baokun;
    }

    public String getHanjing() {
        return hanjing;
    }

    public void setHanjing(String hanjing) {
        this.hanjing = hanjing;
    }

    public String getNaoqiang() {
        return naoqiang;
    }

    public void setNaoqiang(String naoqiang) {
        this.naoqiang = naoqiang;
    }

    public String getKuiruan() {
        return kuiruan;
    }

    public void setKuiruan(String kuiruan) {
        this.kuiruan = kuiruan;
    }

}
