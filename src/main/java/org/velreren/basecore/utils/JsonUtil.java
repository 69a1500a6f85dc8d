/*
 * Reads an int from JSON, falling back to the given default.
 */
package org.velreren.basecore.utils;

import org.json.JSONObject;

public class JsonUtil {

    public static int readInt(JSONObject object, String key, int defaultValue) {
        return object.optInt(key, defaultValue);
    }
}
