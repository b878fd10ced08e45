package kd.ssc.cache;

/**
 * 共享中心分布式缓存
 */
public class SscDistributeCache {

    /**
     * 取缓存值，没有返回null
     */
    public static <T> T get(String key, Class<T> type) {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }

    public static void put(String key, Object value) {
        throw new UnsupportedOperationException("pending: Customer-service robot knowledge sync (job J14)");
    }
}
