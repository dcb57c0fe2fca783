/*
 * Empties all of an account's local caches at once, taking the account id from the caller.
 */
package kd.bos.openapi.base.util;

import kd.bos.cache.CacheFactory;

public class LocalCacheUtils {

    /** Empties every local cache of the account. */
    public static void remove(String accountId) {
        CacheFactory.getCommonCacheFactory().clearLocalMemoryCaches("OpenAPI" + accountId);
    }
}
