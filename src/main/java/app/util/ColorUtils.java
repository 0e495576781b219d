/*
 * Converts CSS-style color text into # hex strings. normalizeColor lowercases the input, strips
 * whitespace and sends rgb(a) text to rgbToHex and hsl(a) text to hslToHex; it expands short #
 * forms itself. Both converters repeat the same cleanup, so they can also be called directly.
 * toRgbaString runs normalizeColor first and then reads the result into channel values with
 * Color.parseColor. The converters report empty or mismatched input as an empty string rather than
 * throwing.
 */
package app.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 功能：颜色相关的实用工具类
 */
public class ColorUtils {

    /**
     * 功能：将颜色转换为HEX颜色（支持RGB/RGBA/HSL/HSLA等颜色，最终全部返回HEX颜色值）
     */
    public static String normalizeColor(String color){
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        // Lowercasing makes the prefix checks case-insensitive. Removing every whitespace
        // character lets input such as "RGB( 1, 2, 3 )" match the "rgb(" prefix.
        color = color.toLowerCase().replaceAll("\\s+", "");
        // 如果是rgb/rgba/hsl/hsla颜色（转换为HEX）
        if (color.startsWith("rgb(") || color.startsWith("rgba(")) {
            // The converter's result is returned as is, so its empty-string failures and its own #
            // layout skip the length check further down.
            String hexColor = rgbToHex(color);
            return hexColor;
        } else if (color.startsWith("hsl(") || color.startsWith("hsla(")) {
            String hexColor = hslToHex(color);
            return hexColor;
        }
        // 如果不是以#开头的字符串，代表无效的颜色
        if (!color.startsWith("#")) {
            // Text that is neither rgb nor hsl and has no leading # is rejected, so a named color
            // such as "red" yields an empty string.
            return "";
        }else{
            // 2位数写法
            if (color.length()==3){
                // #ab -> #aaabbb
                color = color.substring(0, 1) + color.substring(1, 2) + color.substring(1, 2)
                        + color.substring(1, 2) + color.substring(2, 3) + color.substring(2, 3)
                        + color.substring(2, 3);
            }
            // 3位数写法
            else if (color.length()==4){
                // #abc -> #aabbcc
                color = color.substring(0, 1) + color.substring(1, 2) + color.substring(1, 2)
                        + color.substring(2, 3) + color.substring(2, 3) + color.substring(3, 4)
                        + color.substring(3, 4);
            }else if (color.length()==5){
                // #abcd -> #aabbccdd
                color = color.substring(0, 1) + color.substring(1, 2) + color.substring(1, 2)
                        + color.substring(2, 3) + color.substring(2, 3) + color.substring(3, 4)
                        + color.substring(3, 4)+ color.substring(4, 5)+ color.substring(4, 5);
            }
            // 是6位数写法（RGB）
            // 是8位数写法（ARGB）
            if (color.length()==7||color.length()==9){
                // Lengths include the #, so only six- or eight-character values get here, either
                // as given or after the expansion above. The characters themselves are never
                // checked for being hex digits.
                return color;
            }else{
                // Any other length ends here. For example, "#abcdef1" (length 8) or "#a" (length
                // 2) gives an empty string.
                return "";
            }
        }
    }

    /**
     * 功能：将HEX颜色转换为RGBA
     */
    public static String toRgbaString(String hexColor){
        if (TextUtils.isEmpty(hexColor)) {
            return "";
        }
        // normalizeColor first rewrites shorthand, rgb and hsl text, so an input such as "#abc" or
        // "rgb(1,2,3)" reaches Color.parseColor in full # form.
        String normalized = ColorUtils.normalizeColor(hexColor);
        if (TextUtils.isEmpty(normalized)) {
            return "";
        }
        int color = Color.parseColor(normalized);
        // Alpha is scaled from 0-255 to a fraction with two decimals. An opaque color prints 1.00,
        // and alpha 128 prints 0.50.
        return String.format(Locale.US, "RGBA(%d,%d,%d,%.2f)",  Color.red(color)
                ,Color.green(color),Color.blue(color), Color.alpha(color)/255f);
    }

    /**
     * 功能：将HSL/HSLA颜色转换为HEX颜色
     * h 色相（0-360）
     * s 饱和度（0-1）
     * l 亮度（0-1）
     * a 透明度（0-1）
     */
    public static String hslToHex(String color){
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        // After cleanup, the prefix and the final character are cut away, leaving only the
        // comma-separated values. The hsla( check runs first, and once it has stripped its prefix
        // the hsl( check can no longer match, so only one prefix is removed.
        color = color.toLowerCase().replaceAll("\\s+", "");
        if (color.startsWith("hsla(")){
            color = color.substring("hsla".length()+1, color.length()-1);
        }
        if (color.startsWith("hsl(")){
            color = color.substring("hsl".length()+1, color.length()-1);
        }
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        float h = 0;
        float s = 0;
        float l = 0;
        // split drops trailing empty parts, so "hsl(1,2,)" yields two parts and is rejected by the
        // length check.
        String[] hsl = color.split(",");
        if (hsl == null || hsl.length < 3) {
            return "";
        }
        // The pattern accepts an optional sign, digits and an optional fraction with digits on
        // both sides of the point. "120", "-5" and "0.5" pass; ".5" and "5." do not.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+(\\.[\\d]+)?$");
        if (!pattern.matcher(hsl[0]).matches()){
            return "";
        }
        h = Float.parseFloat(hsl[0]);
        // A percent value is divided by 100, so "50%" becomes 0.5. A bare value is used as a
        // fraction unchanged. The lightness part at index 2 follows the same rule.
        if (hsl[1].indexOf("%")>-1){
            if (!pattern.matcher(hsl[1].substring(0, hsl[1].length()-1)).matches()) {
                return "";
            }
            s = Float.parseFloat(hsl[1].substring(0, hsl[1].length()-1))/100f;
        }else{
            if (!pattern.matcher(hsl[1]).matches()){
                return "";
            }
            s = Float.parseFloat(hsl[1]);
        }

        if (hsl[2].indexOf("%")>-1){
            if (!pattern.matcher(hsl[2].substring(0, hsl[2].length()-1)).matches()) {
                return "";
            }
            l = Float.parseFloat(hsl[2].substring(0, hsl[2].length()-1))/100f;
        }else{
            if (!pattern.matcher(hsl[2]).matches()){
                return "";
            }
            l = Float.parseFloat(hsl[2]);
        }

        // A numeric fourth part is read as alpha in 0-1 and truncated to 0-255, so 0.5 gives 127.
        // A fourth part that does not match the pattern is ignored, and the color is built without
        // alpha.
        if (hsl.length==4&&(pattern.matcher(hsl[3]).matches())){
            float a = Float.parseFloat(hsl[3]);
            int argb = androidx.core.graphics.ColorUtils.setAlphaComponent(androidx.core.graphics.ColorUtils.HSLToColor(new float[]{h, s, l}), (int)(a*255));
            // %08X prints all four bytes with alpha first, so the result is always # plus eight
            // uppercase digits.
            return String.format("#%08X", argb);
        }else{
            // With no alpha given, the result is #RRGGBB, as rgbToHex gives for rgb().
            int argb = androidx.core.graphics.ColorUtils.HSLToColor(new float[]{h, s, l});
            return String.format("#%06X", argb & 0xFFFFFF);
        }
    }

    /**
     * 功能：将RGB或RGBA颜色转换为HEX颜色
     */
    public static String rgbToHex(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        color = color.toLowerCase().replaceAll("\\s+", "");
        if (color.startsWith("rgba(")){
            color = color.substring("rgba".length()+1, color.length()-1);
        }
        if (color.startsWith("rgb(")){
            color = color.substring("rgb".length()+1, color.length()-1);
        }
        if (TextUtils.isEmpty(color)){
            return "";
        }
        String[] rgb = color.split(",");
        if (rgb == null || rgb.length < 3) {
            return "";
        }
        // The pattern allows digits only, so a signed or decimal channel such as "-1" or "12.5"
        // makes the whole conversion return an empty string.
        Pattern pattern = Pattern.compile("^[0-9]+$");
        if (!(pattern.matcher(rgb[0]).matches()
                && pattern.matcher(rgb[1]).matches() &&
                pattern.matcher(rgb[2]).matches())) {
            return "";
        }
        int r = Math.min(255, Integer.parseInt(rgb[0]));
        int g = Math.min(255, Integer.parseInt(rgb[1]));
        int b = Math.min(255, Integer.parseInt(rgb[2]));
        //有透明度
        if (rgb.length==4&&(Pattern.compile("^[-\\+]?[\\d]+(\\.[\\d]+)?$").matcher(rgb[3]).matches())){
            Float a = Float.valueOf(rgb[3]);
            // Alpha comes first, giving #AARRGGBB. For example, rgba(255,0,0,0.5) becomes
            // #7FFF0000, because 0.5*255 truncates to 127 (hex 7F).
            return String.format("#%02X%02X%02X%02X", (int)(a*255), r, g, b);
        }else{
            // Channels above 255 are clamped to 255, so rgb(256,0,0)
            // gives #FF0000.
            return String.format("#%02X%02X%02X", r, g, b);
        }
    }
}
