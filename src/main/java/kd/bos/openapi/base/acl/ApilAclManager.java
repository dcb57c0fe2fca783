/*
 * Drops OpenAPI access-control entries from the current account's distributed caches through
 * DistributeCacheUtil: one keyed by URL, two keyed by third-app id.
 */
package kd.bos.openapi.base.acl;

import kd.bos.openapi.base.util.DistributeCacheUtil;

public class ApilAclManager {

    public static void removeApiAclModel(String url) {
        DistributeCacheUtil.removeCacheByKey("ApiAclModel", url);
    }

    public static void removeIpinfondThirdAppAcl(String thirdAppId) {
        DistributeCacheUtil.removeCacheByKey("ThirdAppIpInfo", thirdAppId);
        DistributeCacheUtil.removeCacheByKey("ThirdAppAcl", thirdAppId);
    }
}
