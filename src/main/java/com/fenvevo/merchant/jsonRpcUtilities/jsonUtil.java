/*
 * Path helpers over org.json: a dotted path is split on dots and walked one key at a time through
 * nested objects. Readers return null, or the given default, when a key is missing, holds JSON
 * null, or a step lands on something that is not an object. setObject builds the missing levels
 * instead of giving up.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes JSON values by dotted path ("data.merchant_vat_rates"). A missing step gives
 * null (or the default).
 */
public final class jsonUtil {

    private jsonUtil() {
    }

    public static Object getObject(JSONObject root, String path) {
        if (root == null || path == null) {
            return null;
        }
        // split takes a regex, hence the escaped dot; "data.merchant_vat_rates" gives the two keys
        // data and merchant_vat_rates.
        String[] parts = path.split("\\.");
        Object current = root;
        for (String part : parts) {
            // An array or a plain value cannot be descended into, so "a.b" on {"a":5} gives null.
            if (!(current instanceof JSONObject)) {
                return null;
            }
            JSONObject obj = (JSONObject) current;
            // JSON null counts as missing, so callers never see JSONObject.NULL from this method.
            if (!obj.has(part) || obj.isNull(part)) {
                return null;
            }
            current = obj.opt(part);
        }
        return current;
    }

    public static String getString(JSONObject root, String path) {
        Object value = getObject(root, path);
        // Non-string values are rendered as text, so a number 5 gives "5".
        return value == null ? null : value.toString();
    }

    public static Double getDouble(JSONObject root, String path, Double defaultValue) {
        Object value = getObject(root, path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                // Numbers stored as strings are accepted: "19" gives 19.0, while "abc" falls back
                // to the default.
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** Sets the value at the path, creating the objects on the way. */
    public static void setObject(JSONObject root, String path, Object value) {
        String[] parts = path.split("\\.");
        JSONObject current = root;
        try {
            for (int i = 0; i < parts.length - 1; i++) {
                // optJSONObject gives null both for a missing key and for a non-object value, so
                // an existing {"a":5} has its 5 replaced by a new object.
                JSONObject next = current.optJSONObject(parts[i]);
                if (next == null) {
                    next = new JSONObject();
                    current.put(parts[i], next);
                }
                current = next;
            }
            // A null value is stored as JSONObject.NULL so the key stays present; setObject(root,
            // "a.b", 1) on {} yields {"a":{"b":1}}.
            current.put(parts[parts.length - 1], value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException("Cannot set " + path, e);
        }
    }
}
