/*
 * Static helpers that build org.json objects, logging or printing a JSONException instead of
 * passing it on.
 */
package de.mirorix.sync;

import com.google.gson.Gson;

import de.mirorix.helpers.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    protected static JSONObject newJsonObject() {
        return new JSONObject();
    }

    protected static JSONArray newJsonArray() {
        return new JSONArray();
    }

    /**
     * A JSONException only prints a stack trace and leaves the object without the value.
     */
    protected static void putJsonValue(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Serializes the item with Gson and parses that text into a JSONObject; on failure the text is
     * logged and null is returned.
     */
    protected static JSONObject toJsonObject(Object item) {
        String jsonData = new Gson().toJson(item);
        JSONObject result = null;

        try {
            result = new JSONObject(jsonData);
        } catch(JSONException exception) {
            AppLog.error(JsonHelper.class, "Could not parse malformed JSON: \"" + jsonData + "\"");

        }

        return result;
    }
}
