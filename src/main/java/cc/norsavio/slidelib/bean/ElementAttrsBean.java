/*
 * Mutable set of style and layout attributes for one element, tagged by id. It covers position,
 * size, rotation and opacity, a fill, two separate groups of line and border settings, and
 * rich-text formatting: font, spacing, emphasis flags, list kinds, link and colors. Each field has
 * a plain getter and setter with no checks or conversions, so any value is stored as given,
 * including null strings and negative numbers. Boolean flags default to false, numbers to 0 and
 * strings to null.
 */
package cc.norsavio.slidelib.bean;

public class ElementAttrsBean {
    /**
     * Ties these attributes to an element; nothing in this class checks the id against anything.
     */
    private String id;
    //位置
    private double left;
    /**
     * Position is double while width and height below are float, so coordinates keep more
     * precision than sizes.
     */
    private double top;
    /**
     * No lower bound applies: zero or negative sizes are stored as given.
     */
    private float width;
    private float height;
    //旋转
    private float rotate;
    //透明度
    private float opacity;

    //背景色
    private String fill;
    //外边框
    private String lineColor;
    /**
     * Free text; no set of allowed style values is checked here.
     */
    private String lineStyle;
    /**
     * Widths are whole ints, so a fractional stroke width cannot be held.
     */
    private int lineWidth;

    //内边框
    private String borderColor;
    /**
     * Independent of the line fields above; setting one group never changes the other.
     */
    private String borderStyle;
    private int borderWidth;

    //文本
    //字体名称
    private String fontname;
    //字体大小
    private String fontsize;
    //行高
    private float lineHeight;
    //竖排文字
    private int vertical;
    //文本对齐
    private String align;
    //字词间距
    private int wordSpace;
    //段落间距
    private int paragraphSpace;

    //粗体
    private boolean bold;
    //斜体
    private boolean em;
    //下划线
    private boolean underline;
    //删除线
    private boolean strikethrough;
    //下标
    private boolean subscript;
    //上标
    private boolean superscript;
    //引用
    private boolean blockquote;
    //代码
    private boolean code;
    //链接
    private String link;
    //无序列表
    private boolean bulletList;
    //有序列表
    private boolean orderedList;
    //字体颜色
    private String color;
    //文本高亮
    private String backcolor;

    public String getAlign() {
        return align;
    }

    public String getBackcolor() {
        return backcolor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderStyle() {
        return borderStyle;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public String getColor() {
        return color;
    }

    public String getFill() {
        return fill;
    }

    public String getFontname() {
        return fontname;
    }

    /**
     * Font size is a String, not a number, so any unit or suffix passes through unparsed.
     */
    public String getFontsize() {
        return fontsize;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public double getLeft() {
        return left;
    }

    public String getLineColor() {
        return lineColor;
    }

    /**
     * Float, unlike the int word and paragraph spacing, so only line height can hold fractional
     * values.
     */
    public float getLineHeight() {
        return lineHeight;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String getLink() {
        return link;
    }

    /**
     * Reads listStyleType, which is declared at the end of the class; Java field access does not
     * depend on declaration order.
     */
    public String getListStyleType() {
        return listStyleType;
    }

    /**
     * Returned as stored; setOpacity does not clamp it to any range.
     */
    public float getOpacity() {
        return opacity;
    }

    public int getParagraphSpace() {
        return paragraphSpace;
    }

    public float getRotate() {
        return rotate;
    }

    public double getTop() {
        return top;
    }

    /**
     * An int rather than a boolean, so values other than 0 and 1 can be stored and read back.
     */
    public int getVertical() {
        return vertical;
    }

    public float getWidth() {
        return width;
    }

    public int getWordSpace() {
        return wordSpace;
    }

    public boolean isBlockquote() {
        return blockquote;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * bulletList and orderedList are separate flags; nothing stops both from being true at once.
     */
    public boolean isBulletList() {
        return bulletList;
    }

    public boolean isCode() {
        return code;
    }

    public boolean isEm() {
        return em;
    }

    public boolean isOrderedList() {
        return orderedList;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    /**
     * subscript and superscript are likewise independent and may both be set.
     */
    public boolean isSubscript() {
        return subscript;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setBackcolor(String backcolor) {
        this.backcolor = backcolor;
    }

    public void setBlockquote(boolean blockquote) {
        this.blockquote = blockquote;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderStyle(String borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBulletList(boolean bulletList) {
        this.bulletList = bulletList;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEm(boolean em) {
        this.em = em;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public void setFontname(String fontname) {
        this.fontname = fontname;
    }

    /**
     * Stores the text as is; null is accepted.
     */
    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineStyle(String lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Writes the field declared last in the class; the value is not checked against the bulletList
     * or orderedList flags.
     */
    public void setListStyleType(String listStyleType) {
        this.listStyleType = listStyleType;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setOrderedList(boolean orderedList) {
        this.orderedList = orderedList;
    }

    public void setParagraphSpace(int paragraphSpace) {
        this.paragraphSpace = paragraphSpace;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public void setSubscript(boolean subscript) {
        this.subscript = subscript;
    }

    public void setSuperscript(boolean superscript) {
        this.superscript = superscript;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setWordSpace(int wordSpace) {
        this.wordSpace = wordSpace;
    }

    //列表标识
    private String listStyleType;
}
