// Stand-in for the maker's JSON helper (com.rokejits.android.tool.utils.JSONObjectBuilder): a
// chaining wrapper over org.json.JSONObject whose getters never throw.
package com.rokejits.android.tool.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JSONObjectBuilder {
    private final JSONObject mObject;

    private JSONObjectBuilder(JSONObject object) {
        mObject = object != null ? object : new JSONObject();
    }

    public static JSONObjectBuilder create() {
        return new JSONObjectBuilder(null);
    }

    public static JSONObjectBuilder create(JSONObject object) {
        return new JSONObjectBuilder(object);
    }

    /** Parses json; null or text that is not a JSON object gives an empty builder. */
    public static JSONObjectBuilder create(String json) {
        JSONObject object = null;
        if (json != null) {
            try {
                object = new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObjectBuilder(object);
    }

    /** A null value removes the key. */
    public JSONObjectBuilder put(String key, Object value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject build() {
        return mObject;
    }

    public int length() {
        return mObject.length();
    }

    public Iterator<String> keys() {
        return mObject.keys();
    }

    public Object get(String key) {
        return mObject.opt(key);
    }

    /** The value as text (numbers too), or null when absent. */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mObject.opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
    }

    public int getInt(String key) {
        return mObject.optInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return mObject.optInt(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return mObject.optBoolean(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mObject.optBoolean(key, defaultValue);
    }

    public JSONArray getJSONArray(String key) {
        return mObject.optJSONArray(key);
    }

    public JSONObject getJSONObject(String key) {
        return mObject.optJSONObject(key);
    }
}
