/*
 * Holds a single merchant string setting, which is null until setMerchant runs.
 */
package cc.norsavio.lib.bean;

public class AliConfBean {

    private String merchant;

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
}
