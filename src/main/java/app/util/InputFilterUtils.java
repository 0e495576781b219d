/*
 * Builds an InputFilter that refuses deletions starting inside the first maxLength characters of a
 * field, so that prefix stays intact.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 功能：对输入框InputFilter的实用工具类
 */
public class InputFilterUtils {

    /**
     * 禁止删除输入框中前maxLength个字符
     * @param maxLength 受保护的字符长度
     */
    public static InputFilter createMaxLengthFilter(final int maxLength){
        return new InputFilter(){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
                // A deletion has an empty source. Returning the replaced range of dest puts it
                // back, even if the range extends past maxLength; null accepts every other edit
                // unchanged.
                if( source.length() == 0 && dstart < maxLength ){
                    // 说明沒添加新的内容
                    // 这里就可以做原样返回的处理
                    return dest.subSequence( dstart, dend );
                }
                return null;
            }
        };
    }
}
