package cc.norsavio.lib.bean;

import java.util.List;

/**
 * @ClassName: TemplatePageBackgroundBean
 * @Description: 模板背景信息
 */
public class TemplatePageBackgroundBean {

    /**
     * color : #ffffff
     * gradientColor : ["#ffffff","#f9a7ac"]
     * gradientRotate : 0
     * gradientType : liner
     * image :
     * imageSize : size
     * type : pure
     */

    private String color;                   // 背景颜色
    /**
     * Null when the response omits the key; the list is held as given, so a caller's later edits
     * show through here.
     */
    private List<String> gradientColor;     // 渐变背景颜色
    /**
     * A primitive, so a missing rotation reads as 0 rather than null.
     */
    private double gradientRotate;          // 渐变角度
    private String gradientType;            // 渐变风格
    /**
     * The sample response carries this as an empty string, so an empty value is expected, not just
     * null.
     */
    private String image;                   // 背景图链接
    private String imageSize;               // 图片铺法
    /**
     * Which of the colour, gradient or image fields applies presumably depends on this value; the
     * sample uses "pure".
     */
    private String type;                    // 背景类型

    /**
     * 获取背景色
     * @return 背景色
     */
    public String getColor() {
        // May be null when the key is absent from the response.
        return color;
    }

    /**
     * 获取渐变色
     * @return 渐变色
     */
    public List<String> getGradientColor() {
        // Returns the stored list itself, so changes made through it alter this bean.
        return gradientColor;
    }

    /**
     * 获取渐变角度
     * @return 渐变角度
     */
    public double getGradientRotate() {
        return gradientRotate;
    }

    /**
     * 获取渐变类型
     * @return 渐变类型
     */
    public String getGradientType() {
        return gradientType;
    }

    /**
     * 获取背景图链接
     * @return 背景图链接
     */
    public String getImage() {
        return image;
    }

    /**
     * 获取图片尺寸风格
     * @return 图片尺寸风格
     */
    public String getImageSize() {
        return imageSize;
    }

    /**
     * 获取背景类型
     * @return 背景类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置背景色
     * @param color 背景色
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * 设置渐变色
     * @param gradientColor 渐变色
     */
    public void setGradientColor(List<String> gradientColor) {
        // Keeps the caller's list rather than a copy.
        this.gradientColor = gradientColor;
    }

    /**
     * 设置渐变角度
     * @param gradientRotate 渐变角度
     */
    public void setGradientRotate(double gradientRotate) {
        this.gradientRotate = gradientRotate;
    }

    /**
     * 设置渐变风格
     * @param gradientType 渐变风格
     */
    public void setGradientType(String gradientType) {
        this.gradientType = gradientType;
    }

    /**
     * 设置背景图
     * @param image 背景图
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * 设置图片尺寸风格
     * @param imageSize 图片尺寸风格
     */
    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * 设置背景类型
     * @param type 背景类型
     */
    public void setType(String type) {
        this.type = type;
    }
}
