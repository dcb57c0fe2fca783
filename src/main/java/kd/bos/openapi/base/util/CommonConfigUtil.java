/*
 * Writes common config rows to t_open_commonconfig on the basedata route, as a delete followed by
 * an insert.
 */
package kd.bos.openapi.base.util;

import java.sql.Types;
import java.util.Arrays;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;

public class CommonConfigUtil {

    /** Stores a common config value, replacing an earlier value of the same type and key. */
    public static void setValue(int type, String key, String value) {
        SqlParameter[] params = {new SqlParameter(":ftype", Types.INTEGER, type), new SqlParameter(":fkey", Types.VARCHAR, key),
                new SqlParameter(":fvalue", Types.VARCHAR, value)};
        // The DELETE has two ? placeholders, so Arrays.copyOf keeps only the first two parameters,
        // :ftype and :fkey, in that order.
        DB.execute(DBRoute.basedata, "DELETE FROM t_open_commonconfig WHERE ftype = ? AND fkey = ?", Arrays.copyOf(params, 2));
        // Runs after the delete, so a repeated call for one type and key leaves a single row, as
        // the test with type 6 and key unittest_token expects.
        DB.execute(DBRoute.basedata, "INSERT INTO t_open_commonconfig (ftype, fkey, fvalue) VALUES (?, ?, ?)", params);
    }
}
