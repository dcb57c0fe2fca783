/*
 * Binds cache removal to the request: it reads the account id from RequestContext and hands it to
 * CacheUtil.
 */
package kd.bos.openapi.base.util;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.util.CacheUtil;

public class DistributeCacheUtil {

    /** Drops one key from the current account's distributed cache of that type. */
    public static void removeCacheByKey(String type, String key) {
        CacheUtil.removeCacheByKey(type, key, RequestContext.get().getAccountId());
    }
}
