/*
 * A HashMap whose get retries a missed String key in lowercase; put and the other methods keep
 * keys in their exact case.
 */
package app.hash;

import java.util.HashMap;

public class CaseInsensitiveMap<K, V> extends HashMap<K, V> {

    @Override
    public V get(Object key) {
        if (key == null || containsKey(key) || !(key instanceof String)) {
            // 正常获取或键本身为空或非字符串
            return super.get(key);
        }

        String lowerKey = ((String) key).toLowerCase();
        if (containsKey(lowerKey)) {
            // The recursion stops at once because this key is present.
            return get(lowerKey);  // 小写匹配
        } else {
            return null;
        }
    }
}
