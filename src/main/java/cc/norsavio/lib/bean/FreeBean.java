/*
 * Holds one int count, which is zero until setFreeNum assigns a value.
 */
package cc.norsavio.lib.bean;

public class FreeBean {

    private int freeNum;

    public int getFreeNum() {
        return freeNum;
    }

    public void setFreeNum(int freeNum) {
        this.freeNum = freeNum;
    }
}
