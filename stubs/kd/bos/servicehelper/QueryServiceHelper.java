// Platform stand-in: queries on the record store of BusinessDataServiceHelper.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * selectProperties is ignored here, so the full record is returned.
     */
    public static DynamicObject queryOne(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }
}
