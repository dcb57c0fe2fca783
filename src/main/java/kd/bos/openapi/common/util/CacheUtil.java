/*
 * Reaches an account's distributed cache of one type in the region "OpenAPI" plus account id, e.g.
 * OpenAPIA1, and removes a key there.
 */
package kd.bos.openapi.common.util;

import kd.bos.cache.CacheFactory;

public class CacheUtil {

    /** Drops one key from the account's distributed cache of that type. */
    public static void removeCacheByKey(String type, String key, String accountId) {
        CacheFactory.getCommonCacheFactory().$getOrCreateDistributeCache("OpenAPI" + accountId, type).remove(key);
    }
}
