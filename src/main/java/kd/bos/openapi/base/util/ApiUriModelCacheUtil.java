/*
 * Maintains the current account's distributed URL caches: two methods drop a key, while
 * removeAndSetApiUriModelCache builds the region itself as "OpenAPI" plus the account id, the
 * region DistributeCacheUtil reaches, and stores the URL under the id.
 */
package kd.bos.openapi.base.util;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;

public class ApiUriModelCacheUtil {

    public static void removeApiModelCache(String url) {
        DistributeCacheUtil.removeCacheByKey("ApiModel", url);
    }

    public static void removeAndSetApiUriModelCache(String id, String url) {
        CacheFactory.getCommonCacheFactory().$getOrCreateDistributeCache("OpenAPI" + RequestContext.get().getAccountId(),
                "ApiUriModel").put(id, url);
    }

    public static void removeApiUriModelCache(String id) {
        DistributeCacheUtil.removeCacheByKey("ApiUriModel", id);
    }
}
