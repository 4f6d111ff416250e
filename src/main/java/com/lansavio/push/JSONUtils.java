package com.lansavio.push;

import org.json.JSONException;
import org.json.JSONObject;

class JSONUtils {
    /** The string under key, or null when the key is absent or null. */
    static String optionalStringKey(JSONObject object, String key) throws JSONException {
        if (object.has(key) && !object.isNull(key)) {
            return object.getString(key);
        }
        return null;
    }
}
