// Platform stand-in: one cache for each region and type.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory common = new CacheFactory();
    private final Map<String, LocalMemoryCache> caches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return common;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
        return caches.computeIfAbsent(region + "/" + type, k -> new LocalMemoryCache());
    }

    /** Empties every local cache of the region. */
    public void clearLocalMemoryCaches(String region) {
        caches.forEach((key, cache) -> {
            if (key.startsWith(region + "/")) {
                cache.clear();
            }
        });
    }

    /** A cache shared by the cluster's nodes; here it lives in memory like the local ones. */
    public LocalMemoryCache $getOrCreateDistributeCache(String region, String type) {
        return caches.computeIfAbsent("distribute:" + region + "/" + type, k -> new LocalMemoryCache());
    }
}
