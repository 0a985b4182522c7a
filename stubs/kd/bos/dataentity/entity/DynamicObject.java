// Stand-in for the host platform's record: a property bag.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class DynamicObject extends HashMap<String, Object> {
    public Object getPkValue() {
        return get("id");
    }

    public void set(String property, Object value) {
        put(property, value);
    }

    public boolean getBoolean(String property) {
        return Boolean.TRUE.equals(get(property));
    }
}
