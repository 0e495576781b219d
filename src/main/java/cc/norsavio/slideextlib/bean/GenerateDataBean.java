/*
 * Mutable tree node: a mark string plus a list of child nodes of the same type, so nesting has no
 * fixed depth.
 */
package cc.norsavio.slideextlib.bean;

import java.util.List;

public class GenerateDataBean {
    private List<GenerateDataBean> contents;
    private String mark;

    public List<GenerateDataBean> getContents() {
        return contents;
    }

    public String getMark() {
        return mark;
    }

    public void setContents(List<GenerateDataBean> contents) {
        this.contents = contents;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
