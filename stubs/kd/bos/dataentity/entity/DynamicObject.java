// Platform stand-in: a record; it knows the names set since it was made or loaded.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObject {

    private final Map<String, Object> values = new TreeMap<>();
    private final Set<String> changed = new LinkedHashSet<>();

    /** For the host: a new record of these names and values. */
    public DynamicObject(Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
        changed.add(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState();
    }

    public class DataEntityState {

        public Iterable<IDataEntityProperty> getBizChangedProperties() {
            return changed.stream().map(name -> (IDataEntityProperty) () -> name).toList();
        }
    }
}
