/*
 * Keeps third-party application caches and stored passwords in step when application records are
 * saved, deleted, enabled or disabled. beginOperationTransaction runs before the write. On delete
 * it clears the ACL and basic-auth caches. On save it replaces a newly entered plain syspwd with
 * its salted encryption, so the encrypted value is what gets stored. On disable, and for the
 * unit-test client, it drops the current user's unit-test token. endOperationTransaction then
 * clears, for each record, the ACL, basic-auth, client, number-mapping and SSO caches.
 * clearBasicAuthCache builds its keys from the current account id and uses the static localConfig
 * shared by both local caches.
 */
package kd.bos.openapi.opp.plugin;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.acl.ApilAclManager;
import kd.bos.openapi.base.dataservice.OpenApiDataServiceImpl;
import kd.bos.openapi.base.util.CommonConfigUtil;
import kd.bos.openapi.base.util.DistributeCacheUtil;
import kd.bos.openapi.base.util.ThirdAppSecurityUtil;
import kd.bos.openapi.common.util.CacheUtil;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.PasswordEncryptUtil;

public class ThirdAppClearCacheOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(OpenApiDataServiceImpl.class);

    /**
     * This is the entity name used to reload the application record when sign codes are looked up.
     */
    private static final String OPENAPI_3RDAPPS = "third_app";

    // 表单Key:基础认证列表，字段名：基础认证签名码
    private static final String THIRD_BASIC_ENTRY = "entryentity_basicauth";

    private static final String THIRD_BASIC_SIGN_CODE = "basesigncode";

    //Cache Key
    private static final String COSMIC_LOCAL_APPLIST = "cosmic_local_applist";
    private static final String COSMIC_LOCAL_BASICAUTH = "cosmic_local_basicauth";
    private static final String SPLIT = "-";
    private static final String BASE_DATA = "basedata";
    private static final String CACHE_REGION = "login_region";
    /**
     * This config is set once, in the static block at class load, and every call to
     * clearBasicAuthCache passes it when it gets or creates a local cache.
     */
    private static CacheConfigInfo localConfig = new CacheConfigInfo();
    // 单元测试客户端凭据
    private static final String OPENAPI_UNITTEST_NUM = "openapi_unittest";

    static {
        localConfig.setMaxItemSize(5000);
        localConfig.setTimeout(600);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (CollectionUtil.isEmpty(dataEntities)) {
            return;
        }
        String operationKey = e.getOperationKey();
        if ("delete".equals(operationKey)) {
            for (DynamicObject entity : dataEntities) {
                // Null entries are skipped, and so are records with an empty id.
                if (entity == null) {
                    continue;
                }
                String thirdAppId = entity.getString("id");
                if (StringUtil.isNotEmpty(thirdAppId)) {
                    //清除ThirdAppAclList缓存
                    ApilAclManager.removeIpinfondThirdAppAcl(thirdAppId);
                    //清除basicAuthCache缓存
                    clearBasicAuthCache(thirdAppId);
                }
                // The token key includes the current user id, so only that user's unit-test token
                // is removed.
                if (OPENAPI_UNITTEST_NUM.equals(entity.getString("number"))) {
                    DistributeCacheUtil.removeCacheByKey("bos_open_accesstoken",
                            "openapi_unittest_access_token_" + RequestContext.get().getUserId());
                }
            }
        } else if ("save".equals(operationKey)) {
            for (DynamicObject entity : dataEntities) {
                if (entity == null) {
                    continue;
                }
                // The flag is reset for each entity, so a record is encrypted only when its own
                // syspwd changed.
                boolean isChangePwd = false;
                Iterable<IDataEntityProperty> props = entity.getDataEntityState().getBizChangedProperties();
                for (IDataEntityProperty prop : props) {
                    if (prop.getName().equals("syspwd")) {
                        isChangePwd = true;
                        break;
                    }
                }
                if (isChangePwd) {
                    String syspwd = entity.getString("syspwd");
                    String thirdAppNum = entity.getString("number");
                    // 长度不为160时视为明文密码，加盐加密后保存
                    if (StringUtil.isNotEmpty(syspwd) && syspwd.length() != 160) {
                        String encryptedPassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(syspwd);
                        entity.set("syspwd", encryptedPassword);
                        if (OPENAPI_UNITTEST_NUM.equals(thirdAppNum)) {
                            // For the unit-test client, the plain password is also stored encoded
                            // in the common config, and the current user's cached token is
                            // removed.
                            CommonConfigUtil.setValue(6, "unittest_token",
                                    EncrypterFactory.getEncrypter().encode(syspwd));
                            DistributeCacheUtil.removeCacheByKey("bos_open_accesstoken",
                                    "openapi_unittest_access_token_" + RequestContext.get().getUserId());
                        }
                    }
                }
            }
        } else if ("disable".equals(operationKey)) {
            // This removes the current user's unit-test token whichever records are disabled.
            DistributeCacheUtil.removeCacheByKey("bos_open_accesstoken",
                    "openapi_unittest_access_token_" + RequestContext.get().getUserId());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (CollectionUtil.isEmpty(dataEntities)) { return; }
        String operationKey = e.getOperationKey();
        // Delete's basic-auth keys are cleared at transaction begin, because clearBasicAuthCache
        // loads the record to find its sign codes.
        if ("save".equals(operationKey) || "enable".equals(operationKey) || "disable".equals(operationKey)
                || "delete".equals(operationKey)) {
            // The same per-record clearing runs for all four operations. Null entities and empty
            // ids are skipped.
            for (DynamicObject entity : dataEntities) {
                if (entity == null) { continue; }
                String thirdAppId = entity.getString("id");
                if (StringUtil.isNotEmpty(thirdAppId)) {
                    ApilAclManager.removeIpinfondThirdAppAcl(thirdAppId);
                    clearBasicAuthCache(thirdAppId);
                    saveOpenCert(thirdAppId);
                    // 删除客户端缓存
                    ThirdAppSecurityUtil.removeCache(RequestContext.get().getAccountId(), thirdAppId);
                    // 删除Num与id的关联映射缓存
                    String number = entity.getString("number");
                    // The mapping is removed under the number the entity carries now.
                    ThirdAppSecurityUtil.removeThirdNumCache(RequestContext.get().getAccountId(), number);
                    // 删除SSO缓存
                    CacheUtil.removeCacheByKey("THIRDAPP_SSOLIST", "THIRDAPP_SSOLIST".concat("_").concat(thirdAppId),RequestContext.get().getAccountId());
                }
            }
        }
    }

    private static void saveOpenCert(String thirdAppId) {
    }

    /**
     * Clears three things: the account's app-list entry, the whole Open3rdAppsApi cache of the
     * account, and one basic-auth entry for each sign code of the application.
     */
    private static void clearBasicAuthCache(String thirdId) {
        // 基础认证信息缓存（本地缓存）
        LocalMemoryCache localMemoryCache = CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache(CACHE_REGION, BASE_DATA, localConfig);

        // The key is "cosmic_local_applist" followed directly by the account id, with no
        // separator.
        localMemoryCache.remove(new String[]{COSMIC_LOCAL_APPLIST
                .concat(RequestContext.get().getAccountId())});
        // OpenAPI以及第三方应用&API缓存（本地缓存）
        LocalMemoryCache open3rdAppsApiCache = CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache("OpenAPI".concat(RequestContext.get().getAccountId()),
                        "Open3rdAppsApi", localConfig);
        // The whole cache is cleared, not only this application's entries.
        open3rdAppsApiCache.clear();
        // basicAuthKey
        String basicAuthKeyPrefix = COSMIC_LOCAL_BASICAUTH.concat(SPLIT).concat(RequestContext.get().getAccountId())
                .concat(SPLIT);
        // The id must be numeric, because Long.parseLong throws on anything else. The key prefix
        // for account A1 is "cosmic_local_basicauth-A1-".
        DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(thirdId), OPENAPI_3RDAPPS);
        // If no record is found, the sign-code keys cannot be built. The two clears above have
        // already run.
        if (object == null) {
            log.info("cannot find thirdId in clear cache.");
            return;
        }
        // 客户端的基础认证信息
        DynamicObjectCollection basicAuthObjectList = object.getDynamicObjectCollection(THIRD_BASIC_ENTRY);
        if (basicAuthObjectList != null && !basicAuthObjectList.isEmpty()) {
            // 拼接basicAuthKey，删除缓存
            basicAuthObjectList.forEach(dynamicObject -> {
                String basicSignCode = dynamicObject.getString(THIRD_BASIC_SIGN_CODE);
                if (StringUtil.isNotEmpty(basicSignCode)) {
                    // For example, sign code "abc" under account A1 gives the key
                    // "cosmic_local_basicauth-A1-abc".
                    String basicAuthKey = basicAuthKeyPrefix.concat(basicSignCode);
                    localMemoryCache.remove(new String[]{basicAuthKey});
                }
            });
        }
    }
}
