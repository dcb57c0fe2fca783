/*
 * Tests ApiModelClearCacheOp and ThirdAppClearCacheOp by running their operations through
 * OperationHost, or by calling their events directly, and checking caches and database rows
 * afterwards. CacheFactory and DB keep their caches and one H2 database in static fields, so every
 * test of a run shares them; each test therefore uses its own record ids (11, 21, 31, ...) so that
 * rows and keys left by another test never match. held fills cache entries and reports which
 * survive, model and app seed records with their dependent rows, and dependents sums up a model's
 * rows. The static block fixes account A1 and user 7, on which the hard-coded region OpenAPIA1 and
 * the token key's suffix _7 depend.
 */
package kd.bos.openapi.opp.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.OperationHost;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDException;
import kd.bos.openapi.base.util.CommonConfigUtil;
import kd.bos.openapi.common.constant.ApiConstant;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ClearCacheOpTest {

    private static final String MODELS = "openapi_apilist";
    private static final String APPS = "third_app";
    private static final String[] TABLES = {"t_open_3rdappsapis", "t_open_3rdapps_encryptapi", "t_open_rule_config_detail", "t_openapi_callback"};
    /**
     * The access token's distributed entry for user 7, the user set in the static block; a key
     * ending in _8 belongs to another user.
     */
    private static final String TOKEN = "bos_open_accesstoken openapi_unittest_access_token_7";
    /**
     * Entries keyed by the account rather than by one record; the tests expect every app delete to
     * clear them.
     */
    private static final String[] ACCOUNT_WIDE = {"login_region/basedata cosmic_local_applistA1", "OpenAPIA1/Open3rdAppsApi k"};
    private final ApiModelClearCacheOp modelOp = new ApiModelClearCacheOp();
    private final ThirdAppClearCacheOp appOp = new ThirdAppClearCacheOp();

    static {
        RequestContext.get().set("A1", 7);
    }

    /** "type key" is an entry of the account's distributed cache, "region/type key" one of a local cache. */
    static LocalMemoryCache cache(String entry) {
        // The first word's "/" picks the cache: "login_region/basedata x" splits in two and gives
        // a local cache, while "ApiModel x" stays whole and gives the distributed cache in
        // OpenAPIA1; a bare type such as "ApiUriModel" also works.
        String[] type = entry.split(" ")[0].split("/");
        return type.length == 2 ? CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(type[0], type[1], null)
                : CacheFactory.getCommonCacheFactory().$getOrCreateDistributeCache("OpenAPIA1", type[0]);
    }

    /**
     * Returns the entries still holding a value, each followed by ";", in the given order, so ""
     * means all were removed; with fill it first puts 1 under each key, so held(true, ...) returns
     * every entry given.
     */
    static String held(boolean fill, String... entries) {
        StringBuilder held = new StringBuilder();
        for (String entry : entries) {
            if (fill) {
                // The key is the second word, e.g. "/v1/a" for "ApiModel /v1/a".
                cache(entry).put(entry.split(" ")[1], 1);
            }
            held.append(cache(entry).get(entry.split(" ")[1]) == null ? "" : entry + ";");
        }
        return held.toString();
    }

    /**
     * Seeds one model: its id in each of the four dependent tables, statistics rows of types 1, 2
     * and 3, and the record itself, returned as loaded.
     */
    static DynamicObject model(long id, String url) throws Exception {
        for (String table : TABLES) {
            DB.run("INSERT INTO " + table + " VALUES (?)", id);
        }
        DB.run("INSERT INTO t_openapi_statdata_sum VALUES (?, 1), (?, 2), (?, 3)", id, id, id);
        BusinessDataServiceHelper.save(MODELS, new DynamicObject("id", id, "urlformat", url));
        return BusinessDataServiceHelper.loadSingleFromCache(id, MODELS);
    }

    /** The id's rows in the four tables, then the types of its statistics rows. */
    static String dependents(long id) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (String table : TABLES) {
            // Counts the id's values in each single-column table, giving one digit per table, e.g.
            // "1111" after model(12) and "0000" once all are gone.
            rows.append(DB.run("SELECT * FROM " + table).stream().filter(value -> value.equals(id)).count());
        }
        // The statistics types follow as a sorted list, e.g. "[1, 2, 3]".
        return rows + " " + DB.run("SELECT ftype FROM t_openapi_statdata_sum WHERE fapiid = ? ORDER BY ftype", id);
    }

    /**
     * Seeds an app with two basic-auth rows whose sign codes, c1 and c2 followed by the id,
     * reappear in the keys of entries(id).
     */
    static DynamicObject app(long id, String number) {
        BusinessDataServiceHelper.save(APPS, new DynamicObject("id", id, "number", number, "entryentity_basicauth",
                new DynamicObjectCollection(new DynamicObject("basesigncode", "c1" + id), new DynamicObject("basesigncode", "c2" + id))));
        return BusinessDataServiceHelper.loadSingleFromCache(id, APPS);
    }

    /**
     * Index 5, ThirdAppNum n followed by the id, matches only an app whose number is built the
     * same way.
     */
    static String[] entries(long id) {
        return new String[]{"ThirdAppIpInfo " + id, "ThirdAppAcl " + id, "login_region/basedata cosmic_local_basicauth-A1-c1" + id,
                "login_region/basedata cosmic_local_basicauth-A1-c2" + id, "ThirdAppSecurity " + id, "ThirdAppNum n" + id,
                "THIRDAPP_SSOLIST THIRDAPP_SSOLIST_" + id};
    }

    @Test
    void modelDeleteRemovesOnlyItsDependentRows() throws Exception {
        DynamicObject model = model(11, "/m11");
        model(12, "/m12");
        // Expects the delete to clear model 11's rows from the four tables, keep its type 3
        // statistics row under 11, show types 1 and 2 under -11 instead, and leave model 12
        // untouched.
        OperationHost.run(modelOp, "delete", MODELS, model);
        assertEquals("0000 [3]", dependents(11));
        assertEquals("0000 [1, 2]", dependents(-11));
        assertEquals("1111 [1, 2, 3]", dependents(12));
    }

    @Test
    void modelDeleteClearsCaches() throws Exception {
        String[] entries = {"OpenAPIA1/OpenApiData k", "OpenAPIA1/apiserviceId k", "ApiModel /v1/a", "ApiAclModel /v1/a", "ApiUriModel 21"};
        held(true, entries);
        OperationHost.run(modelOp, "delete", MODELS, model(21, "/v1/a"));
        // Expects both local caches of OpenAPIA1 and the three distributed entries for /v1/a and
        // id 21 to be empty.
        assertEquals("", held(false, entries));
    }

    @Test
    void modelSaveRefreshesCaches() throws Exception {
        DynamicObject model = model(31, "/old");
        // ApiModel /new and OpenAPIA1/other k do not belong to the old URL, yet the test expects
        // them gone too.
        String[] entries = {"ApiModel /old", "ApiAclModel /old", "ApiModel /new", "OpenAPIA1/ApiObjectFieldName_31 k", "OpenAPIA1/other k"};
        held(true, entries);
        model.set("urlformat", "/new");
        model.set("allowguest", true);
        OperationHost.run(modelOp, "save", MODELS, model);
        assertEquals("", held(false, entries));
        // Expects the URI cache to hold the new URL under the id as text, "31".
        assertEquals("/new", cache("ApiUriModel").get("31"));
    }

    @Test
    void modelDependentsStayOnFailureIdZeroNoValidatorOrOtherType() throws Exception {
        DynamicObject model = model(41, "/m41");
        // Renaming the callback table makes every statement on t_openapi_callback fail, forcing
        // the delete to fail; finally renames it back because later tests share this database.
        DB.run("ALTER TABLE t_openapi_callback RENAME TO t_off");
        try {
            KDException e = assertThrows(KDException.class, () -> OperationHost.run(modelOp, "delete", MODELS, model));
            // Expects the constant followed by a full-width colon "：" at the start of the message.
            assertTrue(e.getMessage().startsWith(ApiConstant.OPERATIONFALSEMESSAGE + "："));
        } finally {
            DB.run("ALTER TABLE t_off RENAME TO t_openapi_callback");
        }
        // A model with id 0 is seeded and deleted; its rows are expected to stay.
        OperationHost.run(modelOp, "delete", MODELS, model(0, "/m0"));
        // Called directly with an empty validator list, followed by a save, which is another
        // operation type; neither may touch model 41's rows.
        modelOp.onAddValidators(new AddValidatorsEventArgs(new DynamicObject[]{model}, List.of()));
        OperationHost.run(modelOp, "save", MODELS, model);
        // The failed delete must leave all four tables and the three statistics rows of 41 in
        // place.
        assertEquals("1111 [1, 2, 3]", dependents(41));
        assertEquals("1111 [1, 2, 3]", dependents(0));
    }

    @Test
    void modelSaveKeepsAnUnchangedUrlsEntriesUntilCommit() throws Exception {
        DynamicObject[] models = {model(61, "/same")};
        held(true, "ApiModel /same");
        // The events are called directly, with no write between them: the entry must survive the
        // begin and go only at the end.
        modelOp.beginOperationTransaction(new BeginOperationTransactionArgs("save", models));
        assertEquals("ApiModel /same;", held(false, "ApiModel /same"));
        modelOp.endOperationTransaction(new EndOperationTransactionArgs("save", models));
        assertEquals("", held(false, "ApiModel /same"));
    }

    @Test
    void appDeleteClearsItsCaches() {
        String[] entries = entries(101);
        held(true, entries);
        held(true, ACCOUNT_WIDE);
        // Also fills the token and the number entry for this app's own number, openapi_unittest.
        held(true, TOKEN, "ThirdAppNum openapi_unittest");
        OperationHost.run(appOp, "delete", APPS, app(101, "openapi_unittest"));
        // Only entries[5], ThirdAppNum n101, survives, since this app is numbered
        // openapi_unittest.
        assertEquals(entries[5] + ";", held(false, entries));
        assertEquals("", held(false, ACCOUNT_WIDE) + held(false, TOKEN, "ThirdAppNum openapi_unittest"));
    }

    @Test
    void appSaveHashesANewPassword() throws Exception {
        // An earlier value for the same type and key, which the save must replace rather than add
        // to.
        CommonConfigUtil.setValue(6, "unittest_token", "earlier");
        held(true, TOKEN);
        DynamicObject app = app(111, "openapi_unittest");
        app.set("syspwd", "secret");
        OperationHost.run(appOp, "save", APPS, app);
        // Expects the stored password as exactly 160 lowercase hex digits instead of the plain
        // text.
        assertTrue(BusinessDataServiceHelper.loadSingleFromCache(111L, APPS).getString("syspwd").matches("[0-9a-f]{160}"));
        // Expects exactly one row for type 6 and key unittest_token, holding the encoder's output
        // for the plain password.
        assertEquals(List.of(EncrypterFactory.getEncrypter().encode("secret")),
                DB.run("SELECT fvalue FROM t_open_commonconfig WHERE ftype = ? AND fkey = ?", 6, "unittest_token"));
        assertEquals("", held(false, TOKEN));
    }

    @Test
    void appSaveEnableAndDisableClearItsCachesAndDisableTheToken() {
        // The fills repeat in every round because each operation removes entries.
        for (String operationKey : new String[]{"save", "enable", "disable"}) {
            held(true, entries(131));
            held(true, TOKEN);
            OperationHost.run(appOp, operationKey, APPS, app(131, "n131"));
            // All app entries go in every round; the token survives save and enable and goes only
            // on disable.
            assertEquals(operationKey.equals("disable") ? "" : TOKEN + ";", held(false, entries(131)) + held(false, TOKEN));
        }
    }

    @Test
    void appOpsKeepHashedPasswordsAndWhatIsNotTheirs() {
        DynamicObject app = app(141, "openapi_unittest");
        // A value already shaped like the stored hash, 160 hex digits, which the save is expected
        // to keep as it is.
        String hashed = "f".repeat(160);
        app.set("syspwd", hashed);
        OperationHost.run(appOp, "save", APPS, app);
        assertEquals(hashed, BusinessDataServiceHelper.loadSingleFromCache(141L, APPS).getString("syspwd"));
        String otherToken = "bos_open_accesstoken openapi_unittest_access_token_8";
        // held with fill returns every entry, so others lists all of app 142's entries and user
        // 8's token; deleting app 141 must leave each of them.
        String others = held(true, entries(142)) + held(true, otherToken);
        OperationHost.run(appOp, "delete", APPS, app);
        assertEquals(others, held(false, entries(142)) + held(false, otherToken));
        held(true, ACCOUNT_WIDE);
        // No saved app has this id; the delete is still expected to clear the account-wide
        // entries.
        app.set("id", 999L);
        OperationHost.run(appOp, "delete", APPS, app);
        assertEquals("", held(false, ACCOUNT_WIDE));
    }
}
