// Stand-in for the host platform's data service: records kept in memory per entity name.
package kd.bos.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class DataStore {
    private static long lastId;
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    private static Map<String, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new HashMap<>());
    }

    public static DynamicObject newData() {
        DynamicObject data = new DynamicObject();
        data.set("id", ++lastId);
        return data;
    }

    public static DynamicObject load(String entityName, Object pk) {
        DynamicObject data = table(entityName).get(String.valueOf(pk));
        return data == null ? null : (DynamicObject) data.clone();
    }

    public static Stream<DynamicObject> query(String entityName, Predicate<DynamicObject> filter) {
        return List.copyOf(table(entityName).values()).stream().filter(filter).map(d -> (DynamicObject) d.clone());
    }

    public static void save(String entityName, DynamicObject data) {
        table(entityName).put(String.valueOf(data.getPkValue()), (DynamicObject) data.clone());
    }

    public static void delete(String entityName, Object... pks) {
        for (Object pk : pks) {
            table(entityName).remove(String.valueOf(pk));
        }
    }
}
