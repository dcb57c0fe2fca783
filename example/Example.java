// Plays the host: runs the plug-ins' operations on a model and an app and prints their effects.
import java.util.Arrays;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.OperationHost;
import kd.bos.openapi.opp.plugin.ApiModelClearCacheOp;
import kd.bos.openapi.opp.plugin.ThirdAppClearCacheOp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Example {

    // "type key" in the account's distributed caches, "region type key" in a local cache
    private static final String[] ENTRIES = {"ApiModel /v1/old", "ApiModel /v1/new", "ApiAclModel /v1/old", "ApiUriModel 1",
            "ThirdAppIpInfo 2", "ThirdAppAcl 2", "ThirdAppSecurity 2", "ThirdAppNum openapi_unittest", "THIRDAPP_SSOLIST THIRDAPP_SSOLIST_2",
            "bos_open_accesstoken openapi_unittest_access_token_7", "OpenAPIA1 OpenApiData k", "OpenAPIA1 ApiObjectFieldName_1 k",
            "OpenAPIA1 Open3rdAppsApi k", "login_region basedata cosmic_local_applistA1", "login_region basedata cosmic_local_basicauth-A1-s1"};
    /**
     * Printed after each operation: names starting with t_ are read by SQL, the others loaded as
     * records.
     */
    private static final String[] TABLES = {"openapi_apilist", "third_app", "t_open_3rdappsapis", "t_open_3rdapps_encryptapi",
            "t_openapi_statdata_sum", "t_open_rule_config_detail", "t_openapi_callback", "t_open_commonconfig"};

    public static void main(String[] args) throws Exception {
        // Account A1 yields the region OpenAPIA1 that cache and ENTRIES hard-code; user 7 matches
        // the token key's suffix.
        RequestContext.get().set("A1", 7);
        BusinessDataServiceHelper.save("openapi_apilist", new DynamicObject("id", 1L, "urlformat", "/v1/old", "allowguest", false));
        BusinessDataServiceHelper.save("third_app", new DynamicObject("id", 2L, "number", "openapi_unittest", "entryentity_basicauth",
                new DynamicObjectCollection(new DynamicObject("basesigncode", "s1"), new DynamicObject("basesigncode", "s2"))));
        // Dependent rows for model 1, plus statistics rows of types 1 and 3, so the printouts show
        // what each operation does to them.
        DB.run("INSERT INTO t_open_3rdappsapis VALUES (1); INSERT INTO t_open_3rdapps_encryptapi VALUES (1);"
                + "INSERT INTO t_open_rule_config_detail VALUES (1); INSERT INTO t_openapi_callback VALUES (1);"
                + "INSERT INTO t_openapi_statdata_sum VALUES (1, 1), (1, 3)");
        // Loaded and then changed, so the save carries a URL and allowguest that differ from the
        // stored /v1/old and false.
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(1L, "openapi_apilist");
        model.set("urlformat", "/v1/new");
        model.set("allowguest", true);
        run(new ApiModelClearCacheOp(), "save", model);
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(2L, "third_app");
        // One record with a plain password serves all four operations in this order, so the
        // printouts follow save, disable, enable and delete.
        app.set("syspwd", "secret");
        for (String operationKey : new String[]{"save", "disable", "enable", "delete"}) {
            run(new ThirdAppClearCacheOp(), operationKey, app);
        }
        // The model is deleted last, so its dependent rows stay visible in the earlier printouts.
        run(new ApiModelClearCacheOp(), "delete", model);
    }

    private static LocalMemoryCache cache(String[] entry) {
        // Two words name the distributed cache of that type in OpenAPIA1; three name a local cache
        // by region and type, e.g. login_region and basedata.
        return entry.length == 2 ? CacheFactory.getCommonCacheFactory().$getOrCreateDistributeCache("OpenAPIA1", entry[0])
                : CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(entry[0], entry[1], null);
    }

    /**
     * Refills every entry with 1 first, so each printout shows only what this one operation
     * removed.
     */
    private static void run(AbstractOperationServicePlugIn plugIn, String operationKey, DynamicObject record) throws Exception {
        String entityName = plugIn instanceof ApiModelClearCacheOp ? "openapi_apilist" : "third_app";
        for (String entry : ENTRIES) {
            // The key is the last word, e.g. "/v1/old" for "ApiModel /v1/old".
            cache(entry.split(" ")).put(entry.substring(entry.lastIndexOf(' ') + 1), 1);
        }
        OperationHost.run(plugIn, operationKey, entityName, record);
        System.out.println("== " + entityName + " " + operationKey + ", with every cache filled before it. Still held:");
        for (String entry : ENTRIES) {
            Object value = cache(entry.split(" ")).get(entry.substring(entry.lastIndexOf(' ') + 1));
            // Removed entries print nothing, so only survivors are listed.
            System.out.print(value == null ? "" : "  " + entry + " = " + value + "\n");
        }
        for (String table : TABLES) {
            System.out.println("  " + table + " " + (table.startsWith("t_") ? DB.run("SELECT * FROM " + table)
                    : Arrays.toString(BusinessDataServiceHelper.load(table, "", new QFilter[0]))));
        }
    }
}
