/*
 * Shares values across callers through one static concurrent map keyed by string.
 */
package kd.ssc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 共享中心分布式缓存
 */
public class SscDistributeCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * 取缓存值，没有返回null
     */
    public static <T> T get(String key, Class<T> type) {
        // A missing key gives null, and a value of another class makes type.cast throw
        // ClassCastException.
        return type.cast(CACHE.get(key));
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }
}
