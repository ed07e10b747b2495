/*
 * Base of every message on the page bridge. The page's JSON arrives with its arguments under
 * "params" (Gson gives numbers as Double, arrays as ArrayList, objects as LinkedTreeMap), and
 * replies and pushes are built by appending items to the same map and serialising the whole object
 * with plain Gson, so subclass fields such as name or jscallback go out beside "params".
 */
package com.peltebex.larksdkcommon.h5.param;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LarkBridgeParam {

    private Map<String, Object> params;

    public LarkBridgeParam() {
    }

    public void appendParamItem(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    public Object objectValueFromParams(String key) {
        return params == null ? null : params.get(key);
    }

    /**
     * A number the page sent is given without a trailing ".0" when it is whole, e.g. 1 gives "1".
     */
    public String stringValueFromParams(String key) {
        Object value = objectValueFromParams(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public int intValueFromParams(String key) {
        Object value = objectValueFromParams(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public float floatValueFromParams(String key) {
        Object value = objectValueFromParams(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
