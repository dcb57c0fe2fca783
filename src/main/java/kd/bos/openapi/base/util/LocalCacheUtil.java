/*
 * Empties one named local cache in the region "OpenAPI" plus the current account id, e.g.
 * OpenAPIA1 for account A1.
 */
package kd.bos.openapi.base.util;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;

public class LocalCacheUtil {

    /** Empties the current account's local cache of that name. */
    public static void clear(String name) {
        CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("OpenAPI" + RequestContext.get().getAccountId(),
                name, new CacheConfigInfo()).clear();
    }

    /**
     * Uses the simple name, so clear(OpenApiData.class) empties the cache named OpenApiData.
     */
    public static void clear(Class<?> type) {
        clear(type.getSimpleName());
    }
}
