// Platform stand-in: an in-memory record store by entity name; it hands out copies.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> store = new ConcurrentHashMap<>();

    private static Map<Object, DynamicObject> records(String entityName) {
        return store.computeIfAbsent(entityName, k -> new ConcurrentHashMap<>());
    }

    public static void save(String entityName, DynamicObject record) {
        records(entityName).put(record.get("id"), record.copy());
    }

    public static void delete(String entityName, DynamicObject record) {
        records(entityName).remove(record.get("id"));
    }

    /**
     * selectProperties is ignored in this stub, so whole records come back rather than only the
     * selected fields the platform loads.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return records(entityName).values().stream().filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject record = records(entityName).get(pk);
        return record == null ? null : record.copy();
    }
}
