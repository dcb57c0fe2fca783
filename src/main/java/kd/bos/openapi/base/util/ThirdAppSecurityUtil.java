/*
 * Drops a third app's entries from an account's distributed caches: one keyed by app id, one keyed
 * by app number.
 */
package kd.bos.openapi.base.util;

import kd.bos.openapi.common.util.CacheUtil;

public class ThirdAppSecurityUtil {

    public static void removeCache(String accountId, String thirdAppId) {
        CacheUtil.removeCacheByKey("ThirdAppSecurity", thirdAppId, accountId);
    }

    public static void removeThirdNumCache(String accountId, String number) {
        CacheUtil.removeCacheByKey("ThirdAppNum", number, accountId);
    }
}
